import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test host: starts the MIDlet GameAppBase in MicroEmulator without a window, then runs the test
 * class through the MIDlet's own class loader, so the tests reach the game's classes and resources
 * as the emulator serves them. One MIDlet a JVM: Surefire gives each test class its own.
 */
public final class Emulator extends BlockJUnit4ClassRunner
{
    /** URLs the MIDlet handed to platformRequest. */
    public static final List<String> requests = new ArrayList<String>();

    private static MIDlet game;
    private static EmulatorContext context;

    /**
     * The colour at (x, y) of what the emulator's display last painted, as 0xRRGGBB.
     */
    public static int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        ((NoUiDisplayComponent) context.getDisplayComponent()).getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives 0xAARRGGBB; the mask drops alpha so colours compare as plain RGB.
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Whether the game still runs: once it ends, the emulator hands the display to its launcher.
     */
    public static boolean running()
    {
        return MIDletBridge.getCurrentMIDlet() == game;
    }

    /** Classes the test class shares with JUnit and this host rather than getting its own copy. */
    private static final String[] SHARED = { "org.junit.Test", "org.junit.Before", "org.junit.FixMethodOrder",
            "org.junit.runners.MethodSorters", "org.junit.runner.RunWith", "Emulator" };

    public Emulator(Class<?> test) throws Exception
    {
        super(inMIDletLoader(test));
    }

    private static Class<?> inMIDletLoader(Class<?> test) throws Exception
    {
        context = new EmulatorContext()
        {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent()
            {
                return display;
            }

            public InputMethod getDeviceInputMethod()
            {
                return input;
            }

            public DeviceDisplay getDeviceDisplay()
            {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager()
            {
                return fonts;
            }

            public InputStream getResourceAsStream(String name)
            {
                // Resources resolve through the MIDlet's own class, as on the device.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url)
            {
                requests.add(url);
                // Returning false tells the MIDlet it need not exit for the request to be served.
                return false;
            }
        };
        Common common = new Common(context);
        // Record stores are kept in memory, so each JVM starts with none; the pixel checks assume
        // this 240 by 320 screen.
        common.initParams(new ArrayList<String>(Arrays.asList("--quiet", "--rms", "memory", "--resizableDevice", "240", "320",
                "GameAppBase")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        common.initMIDlet(true);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        game = midlet;
        // The tests act on the MIDlet's behalf, as the emulator's own threads do.
        MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(midlet));
        MIDletClassLoader loader = (MIDletClassLoader) midlet.getClass().getClassLoader();
        for (int i = 0; i < SHARED.length; i++)
        {
            // Sharing Emulator itself means requests, pixel and running reach the statics set
            // here.
            loader.disableClassPreporcessing(SHARED[i]);
        }
        // Loaded by the MIDlet's loader, the test sees the same classes and statics as the running
        // game.
        return loader.loadClass(test.getName());
    }
}
