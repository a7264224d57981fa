package gsn.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startFillsMetaDataAndShowsTheGLView() {
        assertSame(activity, ZingPlayActivity.instance);
        assertEquals("ZingPlay", activity.APP_NAME);
        assertEquals("zingplaynew1", activity.GAME_CODE);
        assertEquals("100000000000001", activity.FACEBOOK_ID);
        assertEquals("1000000000000000001", activity.ZALO_ID);
        assertEquals("42", activity.APP_ZALO_PAY_ID);
        assertEquals("1", activity.VERSION_FOR_CODE);
        assertTrue(activity.GOOGLE_IAP_CODE.length() > 300);
        assertTrue(activity.findViewById(android.R.id.content) != null);
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
    }
}
