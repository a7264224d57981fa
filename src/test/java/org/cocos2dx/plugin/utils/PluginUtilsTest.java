/*
 * Checks that the support tool opens either its store page or the installed support app with a
 * report of this device, and that EmulatorDetector's callback answer and its static flag agree for
 * several battery and build fingerprint setups.
 */
package org.cocos2dx.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import gsn.game.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.plugin.PlatformWrapper;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class PluginUtilsTest extends AppTestBase {

    @Test
    public void supportToolGetsTheReportOrItsStorePage() {
        CSTool tool = new CSTool(new PlatformWrapper(activity.getApplicationContext()));
        tool.startApplication("Account: an\n");
        // The support app is not installed, so its store page opens.
        assertEquals("market://details?id=vng.cs.td.hotro", nextStarted().getDataString());
        installApp("vng.cs.td.hotro");
        tool.startApplication("Account: an\n");
        Intent open = nextStarted();
        assertEquals("vng.cs.td.hotro.Main", open.getComponent().getClassName());
        assertEquals("gsn.game.zingplaynew1", open.getStringExtra("PackageName"));
        String report = open.getStringExtra("HoTroInterContent");
        // The report begins with the given text followed by lines built from Build values.
        assertTrue(report, report.startsWith("Account: an\nDeviceType: " + Build.MODEL + "\nDeviceOS:  Android\nDeviceVersion: "
                + Build.VERSION.RELEASE + "\nDeviceMemory: "));
    }

    /** Runs the detector as the app starts it, with the battery answering technology. */
    private List<Boolean> detect(String technology) {
        // Sticky, so the detector still receives this battery state when it registers after the
        // broadcast.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TECHNOLOGY, technology));
        final List<Boolean> answers = new ArrayList<>();
        new EmulatorDetector(activity, true, true, true, answers::add);
        settle();
        // Appended after the callback, so each list holds the callback answer and then the static
        // flag.
        answers.add(EmulatorDetector.isEmulator);
        return answers;
    }

    @Test
    public void emulatorChecksCombineIntoOneAnswer() {
        assertEquals(List.of(false, false), detect("Li-ion"));
        // An empty technology string is expected to count as an emulator.
        assertEquals(List.of(true, true), detect(""));
        List<Boolean> unread = detect(null);
        // A later battery broadcast must not add a third answer, so unread stays at the two values
        // collected first.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        settle();
        assertEquals(List.of(false, false), unread);
        // An emulator-style fingerprint is expected to give true even with a Li-ion battery.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        assertEquals(List.of(true, true), detect("Li-ion"));
    }
}
