/*
 * Shows one image fetched from the applet's code base, as named by the file parameter, and can
 * redraw it on a timer. init reads the size, update and file parameters, sizes the applet and
 * loads the image once, blocking until it arrives. If an update period was given, start launches a
 * thread whose loop calls repaint every period. Each repaint reaches the overridden update, which
 * fetches the file again before drawing it, so every tick shows the file's current contents.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

public class sgdisp extends Applet implements Runnable {

    Thread m_refresh;

    public int m_appwidth;
    public int m_appheight;
    public int m_update;
    public String m_file;

    private final String PARAM_width = "width";
    private final String PARAM_height = "height";
    private final String PARAM_update = "update";
    private final String PARAM_file = "file";

    public boolean m_firsttime;
    
    private Image m_image;



    MediaTracker tracker = new MediaTracker( this );


    // Constructor
    public sgdisp()
    {
	m_appwidth = 600;
	m_appheight = 400;
	// This value marks "no update parameter": run checks for it and returns without looping.
	m_update = -32768;
	m_file = "";

	m_firsttime = true;
    }


    // New plot (read file)
    protected void createPlot()
	{
	    System.err.println("Creating...");

	    URL codebase = getCodeBase();
	    System.err.println("codebase="+codebase);

	    System.err.println("m_file="+m_file);

	    // Removing the old image under ID 0 before adding the new one keeps waitForID waiting only
	    // on the current image.
	    tracker.removeImage( m_image, 0 );
	    if (m_image != null)
		m_image.flush();
	    m_image = getImage(codebase, m_file );

	    tracker.addImage( m_image, 0 );

	    try {
		// This blocks until loading ends; an interrupt is ignored, so drawing may start with a
		// partly loaded image.
		tracker.waitForID( 0 );
	    } catch (InterruptedException e ) {};

	}

    // Return user information
    public String[][] getParameterInfo()
	{
	    String pinfo[][] =
		{
		    {PARAM_width, "int", "width"},
		    {PARAM_height, "int", "height"},
		    {PARAM_update, "int", "update"},
		    {PARAM_file, "String", "file"},
		};
	    return pinfo;
	}

    // Initialization
    public void init()
	{
	    String param = getParameter(PARAM_width);
	    if (param != null) {
		m_appwidth = Integer.parseInt(param);
	    }

	    param = getParameter(PARAM_height);
	    if (param != null) {
		m_appheight = Integer.parseInt(param);
	    }

	    param = getParameter(PARAM_update);
	    if (param != null) {
		m_update = Integer.parseInt(param);
	    }

	    param = getParameter(PARAM_file);
	    if (param != null) {
		m_file = param;
	    }

	    setLayout(null);
	    addNotify();
	    resize(m_appwidth, m_appheight);
	    createPlot();

	}

    // paint it
    public void paint(Graphics g)
	{
	    System.err.println("Painting...");

	    if (m_image != null)
		g.drawImage(m_image, 0, 0, null);

	}

    // Main loop
    public void run()
	{
	    // The int is widened to double here; -32768 is exact in both types.
	    if (m_update == -32768.0) {
		return;
	    }

	    long delay;

	    // The update parameter is in seconds; 5 gives a 5000 ms sleep.
	    delay = 1000L*m_update;

	    while (true) {
		try {
		    repaint();
		    Thread.sleep(delay);
		} catch (InterruptedException e) {
		    stop();
		}
	    }

	}

    // Start loop
    public void start()
	{
	    // The null check stops a second thread from being made; stop clears the field so a later
	    // start makes a new one.
	    if (m_refresh == null) {
		m_refresh = new Thread(this);
		m_refresh.start();
	    }
	}

    // Stop loop
    public void stop()
	{
	    if (m_refresh != null) {
		m_refresh.stop();
		m_refresh = null;
	    }

	}


    // repaint 
    public void update( Graphics g )
	{
	    // Reloading before each paint is what makes the periodic repaint show fresh file contents.
	    createPlot();
	    paint(g);
	}


}
