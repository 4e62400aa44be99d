/*
 * Tests run the sgdisp applet without a browser: host gives it a Frame and one proxy that acts as
 * both stub and context, with the temporary folder as codebase and a map as parameters. Every
 * getImage call is counted in m_reads, so tests can tell how often the plot file is read.
 */
import static org.junit.Assert.*;

import java.applet.*;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class sgdispTest {

    @Rule
    public TemporaryFolder m_dir = new TemporaryFolder();

    // reads of the plot
    AtomicInteger m_reads = new AtomicInteger();

    // The host's part: a Frame, the stub and context, then init
    sgdisp host(Map<String, String> params) throws Exception
	{
	    URL codebase = m_dir.getRoot().toURI().toURL();
	    // Any method not named here returns null; getAppletContext returns the proxy itself, so
	    // stub and context are the same object.
	    Object stub = Proxy.newProxyInstance(getClass().getClassLoader(),
		new Class[] {AppletStub.class, AppletContext.class}, (proxy, m, args) -> {
		    switch (m.getName()) {
		    case "getCodeBase": return codebase;
		    case "getParameter": return params.get(args[0]);
		    case "getAppletContext": return proxy;
		    case "getImage":
			m_reads.incrementAndGet();
			return Toolkit.getDefaultToolkit().getImage((URL) args[0]);
		    }
		    return null;
		});
	    sgdisp applet = new sgdisp();
	    applet.setStub((AppletStub) stub);
	    Frame frame = new Frame();
	    // With no layout manager the frame never resizes the applet, so getSize reports only what
	    // the applet set itself.
	    frame.setLayout(null);
	    frame.add(applet);
	    frame.setVisible(true);
	    applet.init();
	    return applet;
	}

    @Test
    public void showsPlot() throws Exception
	{
	    BufferedImage plot = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
	    // TYPE_INT_RGB reads back with an alpha byte of 0xff, so the assertion masks with 0xffffff
	    // to compare only the colour.
	    plot.setRGB(0, 0, 0xff0000);
	    ImageIO.write(plot, "png", new File(m_dir.getRoot(), "plot.png"));
	    sgdisp applet = host(Map.of("width", "120", "height", "80", "file", "plot.png"));
	    assertEquals(new Dimension(120, 80), applet.getSize());
	    BufferedImage shown = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
	    // The target is one pixel, so its colour must come from the plot's single red pixel.
	    applet.paint(shown.getGraphics());
	    assertEquals(0xff0000, shown.getRGB(0, 0) & 0xffffff);

	    // Without width and height the applet must fall back to 600 by 400.
	    applet = host(Map.of("file", "plot.png"));
	    assertEquals(new Dimension(600, 400), applet.getSize());
	}

    @Test
    public void keepsPlotCurrent() throws Exception
	{
	    File file = new File(m_dir.getRoot(), "plot.png");
	    BufferedImage plot = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
	    plot.setRGB(0, 0, 0xff0000);
	    ImageIO.write(plot, "png", file);
	    sgdisp applet = host(Map.of("update", "1", "file", "plot.png"));
	    // Rewriting the file blue after init checks that update reads the file again instead of
	    // reusing the first image.
	    plot.setRGB(0, 0, 0x0000ff);
	    ImageIO.write(plot, "png", file);
	    BufferedImage shown = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
	    applet.update(shown.getGraphics());
	    assertEquals(0x0000ff, shown.getRGB(0, 0) & 0xffffff);

	    int reads = m_reads.get();
	    applet.start();
	    Thread.sleep(2500);
	    applet.stop();
	    // With update 1, a 2.5 s run must add at least two reads, about one a second.
	    assertTrue(m_reads.get() >= reads + 2);
	}

    @Test
    public void tellsParameters()
	{
	    String info = "";
	    for (String[] p : new sgdisp().getParameterInfo())
		info += p[0] + " " + p[1] + ",";
	    assertEquals("width int,height int,update int,file String,", info);
	}

    @Test
    public void startsAndStopsRefresh() throws Exception
	{
	    // with no update the thread ends at once and reads the file no more than init did
	    sgdisp applet = host(Map.of());
	    applet.start();
	    Thread.sleep(1000);
	    assertFalse(applet.m_refresh.isAlive());
	    assertEquals(1, m_reads.get());

	    applet = host(Map.of("update", "1"));
	    applet.start();
	    Thread first = applet.m_refresh;
	    // A second start while the thread runs must keep the same thread, not start another.
	    applet.start();
	    assertSame(first, applet.m_refresh);
	    applet.stop();
	    first.join(2000);
	    assertFalse(first.isAlive());
	    applet.start();
	    assertNotSame(first, applet.m_refresh);
	    assertTrue(applet.m_refresh.isAlive());
	    applet.stop();
	}

    @Test
    public void longUpdateWaits() throws Exception
	{
	    // 4294968 × 1000 = 4294968000, which is 704 more than 2^32, so an int product would wrap
	    // to a 704 ms wait.
	    sgdisp applet = host(Map.of("update", "4294968"));
	    applet.start();
	    Thread.sleep(2000);
	    applet.stop();
	    // init's read and the first refresh's: 4294968 s is no 704 ms
	    assertTrue(m_reads.get() <= 2);
	}
}
