// Stand-in for the Google Play billing client (Google Play's billing service is not rebuilt
// here): one product's details as the store gives them.
package gsn.game.billing;

public class SkuDetails {

    String mJson;

    public SkuDetails(String jsonSkuDetails) {
        mJson = jsonSkuDetails;
    }
}
