// Stand-in for the Google Play billing client (Google Play's billing service is not rebuilt
// here): the products' details and the purchases still owned.
package gsn.game.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    final List<Purchase> mPurchases = new ArrayList<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchases);
    }
}
