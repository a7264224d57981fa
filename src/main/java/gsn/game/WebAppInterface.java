package gsn.game;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Bridge between native code and webview
 */
public class WebAppInterface {
    Context mContext;
    WebView mView;

    /**
     * Instantiate the interface and set the context
     */
    WebAppInterface(Context c, WebView w) {
        this.mContext = c;
        this.mView = w;
    }

    /**
     * Show a toast from the web page
     */
    @JavascriptInterface
    public void showToast(String toast) {
        System.out.println("CLOSE WEBVIEW ");
        // Called from page JavaScript through the bridge; the toast shows the text exactly as the
        // page passed it.
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

}
