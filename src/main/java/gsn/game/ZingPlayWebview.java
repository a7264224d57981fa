/*
 * Full-screen activity that shows one web page under a title bar with close and refresh buttons.
 * The address and a file-access switch come from the starting intent's extras; the page gets
 * JavaScript and a bridge object, and the title follows each finished page. curUrl, set by
 * onPageFinished or openLink, is what refresh reloads.
 */
package gsn.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gsn.zingplay.R;

public class ZingPlayWebview extends Activity {
    private WebView zpWebview;

    private ProgressDialog progressDialog;

    public RelativeLayout layoutInfo;

    private TextView lbTitle;
    private ImageButton closeButton;
    private ImageButton refreshButton;
    private String curUrl;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.zpwebview);
        layoutInfo = (RelativeLayout) findViewById(R.id.layout_info);
        // Extras are optional: without them the default address is used, and getBoolean gives
        // false when local_file is absent.
        Bundle b = this.getIntent().getExtras();
        String web_url = null;
        boolean local_file = false;

        if (b != null) {
            web_url = b.getString("web_url");
            try{
                local_file = b.getBoolean("local_file");
            }catch (Exception e){

            }
        }

        if (web_url == null) {
            web_url = "http://portal.example";
        }
        zpWebview = (WebView) layoutInfo.findViewById(R.id.webviewzp);
        zpWebview.setVerticalScrollBarEnabled(false);
        zpWebview.setHorizontalScrollBarEnabled(false);
        zpWebview.getSettings().setJavaScriptEnabled(true);
        // Page scripts see WebAppInterface as the global object Android and can call its
        // JavascriptInterface methods.
        zpWebview.addJavascriptInterface(new WebAppInterface(this, zpWebview), "Android");
        // File access is enabled only when the caller passed local_file as true.
        zpWebview.getSettings().setAllowFileAccess(local_file);
        zpWebview.loadUrl(web_url);

        // The client is attached after loadUrl returns; loading is asynchronous, so its callbacks
        // run later on the UI thread, after lbTitle is assigned at the end of onCreate.
        zpWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                lbTitle.setText("Loading ...");
                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url){
                curUrl = url;
                lbTitle.setText(view.getTitle());

            }
        });
        closeButton = (ImageButton) layoutInfo.findViewById(R.id.btnBack);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ZingPlayWebview.this.finish();
            }
        });
        refreshButton = (ImageButton) layoutInfo.findViewById(R.id.btnRefresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloads the last finished or opened address.
                zpWebview.loadUrl(curUrl);
            }
        });
        lbTitle = (TextView) layoutInfo.findViewById(R.id.lbTitle);

    }

    /**
     * Needs onCreate to have run, since zpWebview is found there; setting curUrl makes refresh
     * target this page.
     */
    public void openLink(String url) {
        curUrl = url;
        zpWebview.loadUrl(curUrl);
    }

}
