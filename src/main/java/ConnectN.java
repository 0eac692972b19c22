import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * ConnectN is an applet game played against the computer.
 * Each player takes a position on the board and the winner is the one who first
 * gets a line of the magic number of pieces diagonally, horizontally or vertically.
 */
public class ConnectN
  extends Applet
  implements Runnable
{

    /**
     * The image most recently loaded by loadImage
     */
    Image tempImage;
    Image backgroundImage;
    Image titleImage = null;  //the title of the applet for a page

    /**
     * Used by the threaded Runnable.
     */
    Thread thread = null;
    int width;       //the actual size on screen
    int height;      //of the applet
    int gridWidth;
    int gridHeight;
    Color panelBackground,
	panelForeground,
	buttonBackground,
	buttonForeground,
	crossColor;


    /**
     * The number of rows and columns in the board
     */
    int rows = 4,
	cols = 4;


    /**
     * moveSound, errorSound, overSound  the sound clips
     * moveFile, errorFile, overFile     the file names of the sounds from the parameters
     * gameOverFlag    set while the game has been won, lost or tied
     * linkUrl         The url to go to if the player wins
     * linkTarget      the _top, _new etc... link target
     * winText         text if the player won
     * loseText        text if the computer won
     * tieText         text if the board is full
     * winLength       The length of a line a player has to get to, to win
     * linkPending     set false once the winning player has been sent to the linkUrl.
     */
    AudioClip moveSound,
	errorSound,
	overSound;
    String moveFile,
	errorFile,
	overFile;
    String backgroundImageName;
    String meImageName;
    String foeImageName;
    String titleImageName="";
    boolean gameOverFlag=false;
    String linkUrl="";
    String linkTarget="";
    String winText,
	loseText,
	tieText;
    int winLength=5;
    boolean linkPending=true;

    /**
     * These are created after we know the bounding dimensions of the applet window
     */
    Image offscreenImage;
    Graphics offscreenGraphics=null;

    /**
     * boardPixelWidth, boardPixelHeight  The size of the board in pixels
     * boardX, boardY                     The upper left corner of the board
     * showCopyright                      Shows the copyright notice while the mouse is on the applet.
     */
    int boardPixelWidth=0,
	boardPixelHeight=0;
    int boardX=10,
	boardY=10;
    boolean showCopyright=false;

    /**
     * The pieces of the player and of the computer.
     */
    Image meImage;
    Image foeImage;

    /**
     * cellWidth, cellHeight  The size of a cell
     * totalCells             The total number of cells (rows*cols)
     */
    int cellWidth,
	cellHeight;
    int totalCells;

    /**
     * The row & column last acted upon by the computer or player
     */
    int lastRow=-1,
	lastCol=-1;
    String resultText="";
    boolean playerWon=false;


    boolean showRules=false;
    boolean overSoundPending=true;

    /**
     * The game board. Holds the player currently occupying this position,
     * -1 when empty, 0 for the player and 1 for the computer.
     */
    int[][] board;

    /**
     * The cells of the line last checked for each player.
     */
    Vector myLine = new Vector();
    Vector foeLine = new Vector();

    int titleX=0,
	titleY=0;
    Rectangle buttons[] = new Rectangle[3];
    int hoverButton=-1;
    String[] buttonLabels = new String[3];
    int countdown=0;

    /**
     * registration stuff
     */
    boolean registered=false;
    boolean registerClicked=false;



    /*
      Grab our parameters, load the images and sounds and set up the board.
    */
    /*******************    Initialize Applet    ************************/
    public final void init()
    {
	super.init();

	width = size().width;
	height = size().height;

	//Check the registration code.
	checkRegistration();


	//Setup the positions of rectangles.
	int posStr[] = parseIntList(getParameter("newpos"));
	buttons[0] = new Rectangle(posStr[0], posStr[1], 60, 20);
	posStr = parseIntList(getParameter("continuepos"));
	buttons[1] = new Rectangle(posStr[0], posStr[1], 60, 20);
	posStr = parseIntList(getParameter("rulepos"));
	buttons[2] = new Rectangle(posStr[0], posStr[1], 60, 20);



	posStr = parseIntList(getParameter("gamepos"));
	boardX = posStr[0];
	boardY = posStr[1];

	titleImageName = getParameter("titleimage");
	posStr = parseIntList(getParameter("titlepos"));
	titleX = posStr[0];
	titleY = posStr[1];
	//Get the image files from there parameters
	backgroundImageName = getParameter("bgimage");
	if (backgroundImageName.equalsIgnoreCase("none"))
	    backgroundImage = null;
	else
	{
	    loadImage(backgroundImageName);
	    backgroundImage = tempImage;
	}
	meImageName = getParameter("meimage");
	foeImageName = getParameter("foeimage");


	//Get sound file names.
	moveFile = getParameter("movefile");
	errorFile = getParameter("errorfile");
	overFile = getParameter("overfile");


	//Get the panel and grid colours.
	posStr = parseIntList(getParameter("panelbg"));
	panelBackground = new Color(posStr[0], posStr[1], posStr[2]);
	posStr = parseIntList(getParameter("panelfg"));
	panelForeground = new Color(posStr[0], posStr[1], posStr[2]);
	posStr = parseIntList(getParameter("buttonbg"));
	buttonBackground = new Color(posStr[0], posStr[1], posStr[2]);
	posStr = parseIntList(getParameter("buttonfg"));
	buttonForeground = new Color(posStr[0], posStr[1], posStr[2]);
	posStr = parseIntList(getParameter("crosscolor"));
	crossColor = new Color(posStr[0], posStr[1], posStr[2]);


	//Get the link location and target, then the game settings.
	String linkStr[] = splitList(getParameter("linkto").trim());
	linkUrl = linkStr[0];
	linkTarget = linkStr[1];
	winLength = Integer.parseInt(getParameter("magicnumber"));
	rows = Integer.parseInt(getParameter("row"));
	cols = Integer.parseInt(getParameter("col"));
	gridWidth = Integer.parseInt(getParameter("gridwidth"));
	gridHeight = Integer.parseInt(getParameter("gridheight"));



	//get the strings that will be displayed in the buttons
	buttonLabels[0] = getParameter("NewGameText");
	buttonLabels[1] = getParameter("ContinueText");
	buttonLabels[2] = getParameter("RuleText");

	//Get the text that will be displayed if someone wins.
	winText = getParameter("WinText");
	loseText = getParameter("LoseText");
	tieText = getParameter("TieText");

	//Set up the audio, sound clips
	moveSound = getAudioClip(getDocumentBase(), moveFile);
	errorSound = getAudioClip(getDocumentBase(), errorFile);
	overSound = getAudioClip(getDocumentBase(), overFile);


	// The board's pixel size is the cell size times the cell count, so cells are never shared
	// between rows or columns.
	setupBoard(cols*gridWidth, rows*gridHeight, gridWidth, gridHeight);

	showRules = false;

	loadImage(meImageName);
	meImage = tempImage;
	loadImage(foeImageName);
	foeImage = tempImage;

	if (titleImageName.equalsIgnoreCase("none"))
	    titleImage = null;
	else
	{
	    loadImage(titleImageName);
	    titleImage = tempImage;
	}

	setBackground(panelBackground);
	setForeground(panelForeground);
	resize(width, height);

	repaint(); //Paint the first time through.

    }




    /*****************    Start    *******************************/
    /**
     * Starts the thread that updates the visuals fairly often.
     */
    public final void start()
    {
	if (thread == null)
	{
	    thread = new Thread(this);
	    thread.start();
	}
    }


    /*****************    Stop    *****************************/
    public final void stop()
    {
	//Stop the animating thread.
	if (thread != null && thread.isAlive())
	    thread.stop();
	thread = null;
	tempImage = null;  //flush the memory
    }



    /*****************    Run    *******************************/
    /**
     * Repaints twice a second, follows the link after a win and
     * shows the register notice when unregistered.
     */
    public final void run()
    {
	System.gc();
	int ticks=0;
	// The loop ends once stop clears or replaces the thread field.
	while (Thread.currentThread() == thread)
	{
	    if (ticks++ > 1000)
	    {
		ticks = 0;
		System.gc();
	    } //if

	    try
	    {
		thread.sleep(500);
	    } catch (InterruptedException e)
	    {
	    };
	    repaint();
	    // linkPending is never set back to true, so the link is followed at most once per applet
	    // run.
	    if (gameOverFlag && playerWon && linkPending && !linkUrl.equalsIgnoreCase("none"))
	    {
		try
		{
		    URL url = new URL(getDocumentBase(), linkUrl);
		    getAppletContext().showDocument(url, linkTarget);
		}
		catch (Exception ex)
		{
		    ex.printStackTrace();
		} //try-catch
		gameOverFlag = false;
		linkPending = false;
	    }




	    //If not registered, show the register notice during the first 20 seconds of every 10 minutes
	    //and open the register page when the countdown runs low.
	    if (!registered)
	    {
		Date date=new Date();
		// Uses the wall clock: the notice shows in the first 20 seconds of each minute divisible
		// by 10, and countdown runs from 20 down to 0.
		if (date.getMinutes()%10 == 0 && date.getSeconds() <= 20)
		{
		    countdown = 20-date.getSeconds();
		    if (countdown < 3 && !registerClicked)
		    {
			try
			{
			    URL url = new URL(getDocumentBase(), "http://www.gamestudio.example/cgi-bin/unregistered.cgi?p=ConnectN");
			    getAppletContext().showDocument(url);
			}
			catch (Exception ex)
			{
			    ex.printStackTrace();
			} //try-catch

		    }
		} //if showtime
		else
		    countdown = 0;
	    }
	} //while
    } //run




    /******************************    Load Image    ************************************/
    /**
     * Loads the image into tempImage from the applet server and
     * waits until its size is known, or the image has failed to load, before continuing.
     * @param filename is the name of the jpeg/gif file from the parameters
     */
    public final void loadImage(String filename)
    {
	int width,
	    height;

	width = -1;
	height = -1;
	showStatus("Reading image " + filename);
	tempImage = getImage(getDocumentBase(), filename); //get image using relative url

	//loop until image has loaded enough to get information on it, or has failed to load.
	while ((width < 0 || height < 0) && (checkImage(tempImage, this) & (ERROR | ABORT)) == 0)
	{
	    width = tempImage.getWidth(this);
	    height = tempImage.getHeight(this);
	    try
	    {
		Thread.sleep(20);
	    } catch (Exception x)
	    {
	    }
	}
	showStatus("Image '" + filename + "' (" + width + "x" + height + ") ready");
    } //loadImage


    /**
     * Every parameter read through this must be present and hold at least as many space separated
     * integers as the caller indexes; init reads two for positions and three for colours.
     */
    final int[] parseIntList(String list)
    //Parses a string list of integers seperated by space. Returns an array of them.
    {
	StringTokenizer t = new StringTokenizer(list, " ");
	int values[] = new int [t.countTokens()];
	for (int i = 0; i < values.length; i++)
	{
	    values[i] = Integer.parseInt(t.nextToken());
	}
	return values;
    }

    final String[] splitList(String list)
    //Splits a string list seperated by '|'. Returns an array of the parts.
    {
	StringTokenizer t = new StringTokenizer(list, "|");
	String values[] = new String [t.countTokens()];
	for (int i = 0; i < values.length; i++)
	{
	    values[i] = t.nextToken();
	}
	return values;
    }

    /**
     *
     * The size of the applet as given by the HTML.
     */
       /*******************    Preferred Size    ************************/
       public final Dimension preferredSize()
       {
      return new Dimension(width, height);
       }


    /**
     * Sets up the board: stores the sizes, creates the board array and clears it.
     * @param pixelWidth The width of the board in pixels
     * @param pixelHeight The height of the board in pixels
     * @param gridWidth The width of a cell
     * @param gridHeight The height of a cell
     */
    public final void setupBoard(int pixelWidth, int pixelHeight, int gridWidth, int gridHeight)
    {
	boardPixelWidth = pixelWidth;
	boardPixelHeight = pixelHeight;
	cellWidth = gridWidth;
	cellHeight = gridHeight;
	board = new int[rows][cols];
	fillBoard( -1); //clear Board with empty positions

	totalCells = rows * cols;

    } //setupboard



    //Decodes the code with the key: each base 36 digit is shifted back by the matching key digit.
    private String keyedTransform(String code, String key)
    {
	int keyIndex = 0;
	int keyValue = 0;
	int rot = 0;
	String result = "";
	int lgh = key.length();
	code = code.toUpperCase();
	key = key.toUpperCase();
	for (int index = 0; index < code.length(); index++)
	{
	    // A key character outside 0-9 and A-Z leaves keyValue at its value for the previous key
	    // character.
	    if (key.charAt(keyIndex) >= '0' && key.charAt(keyIndex) <= '9')
		keyValue = key.charAt(keyIndex) - '0';
	    else if (key.charAt(keyIndex) >= 'A' && key.charAt(keyIndex) <= 'Z')
		keyValue = key.charAt(keyIndex) - 'A' + 10;
	    char ch = code.charAt(index);
	    rot = 0;
	    // Ends only when a match is found, so the code must contain only 0-9 and A-Z after
	    // upper-casing; any other character never matches.
	    while (true)
	    {
		int value = (rot + keyValue) % 36;
		char match;
		if (value < 10)
		    match = (char) ('0' + value);
		else
		    match = (char) ('A' + value - 10);
		if (ch == match)
		{
		    if (rot < 10)
			result = result + rot;
		    else
			result = result + (char) ('A' + rot - 10);
		    break;
		}
		rot++;
	    }
	    keyIndex++;
	    keyIndex = keyIndex % lgh;
	} //for index
	return result;
    } //keyedTransform



    /**
     * Sums the base 36 values of the last count letters and digits, walking from the end and
     * skipping other characters such as dots. Example: "AB.1" with count 2 gives 1 + 11 = 12. The
     * input must already be upper case, since lower-case letters are skipped.
     */
    private int sumTrailingDigits(String str, int count)
    {
	//sum the base 36 values of the last count letters and digits
	int sum = 0;
	int cur = 0;
	for (int index = str.length() - 1; index >= 0; index--)
	{
	    if (str.charAt(index) >= 'A' && str.charAt(index) <= 'Z')
	    {
		sum += (str.charAt(index) - 'A' + 10);
		cur++;
	    }
	    else if (str.charAt(index) >= '0' && str.charAt(index) <= '9')
	    {
		sum += (str.charAt(index) - '0');
		cur++;
	    }
	    if (cur >= count)
		break;
	} //for
	return sum;
    }



    /**
     * Checks the regcode parameter against the host of the document.
     */
    private void checkRegistration()
    {
	String cur = "";
	String code = getParameter("regcode").trim();
	String doc = getDocumentBase().getHost().toUpperCase();

	if (cur.length() > 5 && cur.compareTo(code) == 0)
	    registered = true;
	else if (sumTrailingDigits(doc, 12) == 230)
	    registered = true;
	else
	{
	    int seventeen=0;
	    int seven=0;
	    int eleven=0;
	    int mod=0;
	    int nine=0;
	    int bigmod=0;
	    // Only a 20 character code is decoded; it is then read as six decimal fields at character
	    // ranges 0-2, 2-5, 5-7, 7-10, 10-16 and 16-20. A decoded field holding a letter makes the
	    // Integer parse throw.
	    if (code.length() == 20)
	    {
		code = keyedTransform(code, "ConnectN");
		seventeen = (new Integer(code.substring(0, 2))).intValue();
		seven = (new Integer(code.substring(2, 5))).intValue();
		eleven = (new Integer(code.substring(5, 7))).intValue();
		mod = (new Integer(code.substring(7, 10))).intValue();
		nine = (new Integer(code.substring(10, 16))).intValue();
		bigmod = (new Integer(code.substring(16, 20))).intValue();

		// The first field chooses how many trailing host characters are summed; that sum is then
		// combined with the fourth field and compared with the last field.
		int cur2 = 0; //sum the trailing characters number set by seventeen
		if (doc.length() > 0)
		    cur2 = sumTrailingDigits(doc, seventeen);
		else
		    bigmod = 4444;
		//Both the trailing and the constants must be met.
		if (928 == mod && bigmod == (mod * cur2 + 4444) % 10000)
		    registered = true;
	    } //if correct length
	} //if unregistered
	System.out.println("proginfo: " + doc + ' ' + code);
    } //checkRegistration




    /**
     * Sets all the board elements to the same value, used to reset the board.
     * @param playerType -1 empty, 0 player, 1 computer
     */
    public final void fillBoard(int playerType)
    {
	for (int row = 0; row < rows; row++)
	    for (int col = 0; col < cols; col++)
		board[row][col] = playerType;
    }

    public final void update(Graphics g)
    {
	paint(g);
    }



    /**
     * Looks for a line of at least lineLength for a player, and stores its position in lastRow and lastCol.
     *
     * @param who the player, 0 for the player and 1 for the computer
     * @param lineLength the length of line to look for
     * @param existingLine true to look for a line through an occupied cell and record it in myLine or foeLine,
     *                     false to look for an empty cell that would complete such a line
     */
    public final boolean checkLine(int who, int lineLength, boolean existingLine)
    {
	int horizontalCount = 0,
	    verticalCount = 0,
	    diagonalCount = 0,
	    back_diagonalCount = 0;

	for (int row = 0; row < rows; row++)
	    for (int col = 0; col < cols; col++)
	    {
		// With existingLine true, only cells already held by who are starting points; with it false,
		// only empty cells (value -1) are. Each start counts itself as 1 and then walks outward
		// both ways in each of four directions over cells held by who.
		if ( !existingLine || board[row][col] == who)
		{
		    // In the empty-cell mode the start cell is treated as if who had played there, so a
		    // count of lineLength or more means placing a piece at lastRow, lastCol would make a run of
		    // at least that length. Example: two player pieces at columns 1 and 2 and an empty
		    // column 0 give a horizontal count of 3 at column 0.
		    if (existingLine || board[row][col] <= -1)
		    {
			// The cell list is reset to just the start cell before each direction, so after a true
			// return myLine or foeLine holds only the cells of the direction that matched. Cells
			// are stored as row * cols + col, which paint turns back with % cols and / cols.
			if (existingLine && who == 0)
			{
			    myLine.removeAllElements();
			    myLine.addElement(new Integer(row * cols + col));
			}
			else if (existingLine && who == 1)
			{
			    foeLine.removeAllElements();
			    foeLine.addElement(new Integer(row * cols + col));
			} //if
			horizontalCount = 1;
			for (int c = col - 1;
			     c >= 0 && board[row][c] == who;
			     c--)
			{
			    if (existingLine && who == 0)
				myLine.addElement(new Integer(row * cols + c));
			    else if (existingLine && who == 1)
				foeLine.addElement(new Integer(row * cols + c));
			    horizontalCount++;
			}
			for (int c = col + 1;
			     c < cols &&
			     board[row][c] == who;
			     c++)
			{
			    if (existingLine && who == 0)
				myLine.addElement(new Integer(row * cols + c));
			    else if (existingLine && who == 1)
				foeLine.addElement(new Integer(row * cols + c));
			    horizontalCount++;
			}
			if (horizontalCount >= lineLength)
			{
			    lastRow = row;
			    lastCol = col;
			    return true;
			} //if
			if (existingLine && who == 0)
			{
			    myLine.removeAllElements();
			    myLine.addElement(new Integer(row * cols + col));
			}
			else if (existingLine && who == 1)
			{
			    foeLine.removeAllElements();
			    foeLine.addElement(new Integer(row * cols + col));
			}
			verticalCount = 1;
			for (int r = row - 1;
			     r >= 0 && board[r][col] == who;
			     r--)
			{
			    if (existingLine && who == 0)
				myLine.addElement(new Integer(r * cols + col));
			    else if (existingLine && who == 1)
				foeLine.addElement(new Integer(r * cols + col));
			    verticalCount++;
			}
			for (int r = row + 1;
			     r < rows && board[r][col] == who;
			     r++)
			{
			    if (existingLine && who == 0)
				myLine.addElement(new Integer(r * cols + col));
			    else if (existingLine && who == 1)
				foeLine.addElement(new Integer(r * cols + col));
			    verticalCount++;
			}
			if (verticalCount >= lineLength)
			{
			    lastRow = row;
			    lastCol = col;
			    return true;
			}
			if (existingLine && who == 0)
			{
			    myLine.removeAllElements();
			    myLine.addElement(new Integer(row * cols + col));
			}
			else if (existingLine && who == 1)
			{
			    foeLine.removeAllElements();
			    foeLine.addElement(new Integer(row * cols + col));
			} //if
			diagonalCount = 1;
			for (int c = col - 1, r = row - 1;
			     c >= 0 && r >= 0
			     && board[r][c] == who;
			     c--, r--)
			{
			    if (existingLine && who == 0)
				myLine.addElement(new Integer(r * cols + c));
			    else if (existingLine && who == 1)
				foeLine.addElement(new Integer(r * cols + c));
			    diagonalCount++;
			}
			for (int c = col + 1, r = row + 1;
			     c < cols && r < rows &&
			     board[r][c] == who;
			     c++, r++)
			{
			    if (existingLine && who == 0)
				myLine.addElement(new Integer(r * cols + c));
			    else if (existingLine && who == 1)
				foeLine.addElement(new Integer(r * cols + c));
			    diagonalCount++;
			}
			if (diagonalCount >= lineLength)
			{
			    lastRow = row;
			    lastCol = col;
			    return true;
			}
			if (existingLine && who == 0)
			{
			    myLine.removeAllElements();
			    myLine.addElement(new Integer(row * cols + col));
			}
			else if (existingLine && who == 1)
			{
			    foeLine.removeAllElements();
			    foeLine.addElement(new Integer(row * cols + col));
			} //if
			back_diagonalCount = 1;
			for (int c = col + 1, r = row - 1;
			     c < cols && r >= 0 && board[r][c] == who;
			     c++, r--)
			{
			    if (existingLine && who == 0)
				myLine.addElement(new Integer(r * cols + c));
			    else if (existingLine && who == 1)
				foeLine.addElement(new Integer(r * cols + c));
			    back_diagonalCount++;
			}
			for (int c = col - 1, r = row + 1;
			     c >= 0 && r < rows &&
			     board[r][c] == who;
			     c--, r++)
			{
			    if (existingLine && who == 0)
				myLine.addElement(new Integer(r * cols + c));
			    else if (existingLine && who == 1)
				foeLine.addElement(new Integer(r * cols + c));
			    back_diagonalCount++;
			}
			if (back_diagonalCount >= lineLength)
			{
			    lastRow = row;
			    lastCol = col;
			    return true;
			} //if
		    } //if
		} //if
	    } //for column loop
	return false;
    }



    /**
     * Loop through whole board and check for an empty position
     * @return true if the whole board is full.
     */
    public final boolean isFull()
    {
	for (int row = 0; row < rows; row++)
	    for (int col = 0; col < cols; col++)
	    {
		if (board[row][col] == -1)
		    return false;
	    } //for col

	return true;
    } //isFull

    /****************************************************************************/
    /******************************    Paint    *********************************/
    /****************************************************************************/
    public final void paint(Graphics g)
    {
	int offsetX,
	    offsetY;

	offsetX = 0;
	offsetY = 0;

	// The first paint only creates the offscreen buffer and draws nothing; the run thread repaints
	// every 500 ms, so the board appears on a later call.
	if (offscreenGraphics == null)
	{
	    offscreenImage = createImage(width, height);
	    offscreenGraphics = offscreenImage.getGraphics();
	    return;
	}
	// While countdown is positive the whole applet shows the register notice instead of the game,
	// and mouseDown treats any click as a register click.
	if (countdown > 0)
	{
	    offscreenGraphics.setColor(Color.black);
	    offscreenGraphics.fillRect(0, 0, width, height);
	    offscreenGraphics.setColor(Color.white);
	    String[] shareText;
	    shareText = new String [4];
	    shareText[0] = "\"ConnectN\"";
	    shareText[1] = "by";
	    shareText[2] = "www.gamestudio.example";
	    shareText[3] = "Click to register: " + String.valueOf(countdown);
	    offsetY = height / 2 - 30;
	    for (int ii = 0; ii < 4; ii++)
	    {
		if (ii == 0)
		    offscreenGraphics.setFont(new Font("Helvetica", Font.BOLD, 14));
		else
		    offscreenGraphics.setFont(new Font("Helvetica", Font.BOLD, 11));
		offsetX = (width - offscreenGraphics.getFontMetrics().stringWidth(shareText[ii])) / 2;
		offscreenGraphics.drawString(shareText[ii], offsetX, offsetY);
		if (ii == 0)
		    offsetY += 16;
		else if (ii == 2)
		{
		    offscreenGraphics.setColor(Color.yellow);
		    offsetY += 20;
		}
		else
		    offsetY += 13;
	    }
	    g.drawImage(offscreenImage, 0, 0, this);
	    return;
	}
	//Tile the background image over the applet.
	if (backgroundImage != null && backgroundImage.getWidth(this) > 0 && backgroundImage.getHeight(this) > 0)
	{
	    // Steps by the tile's own size, so the background image must be fully loaded (loadImage
	    // waits for that); one that failed to load has no size and gets the plain fill below, as with none.
	    for (int tileY = 0; tileY < height - 1; tileY = tileY + backgroundImage.getHeight(this))
		for (int tileX = 0; tileX < width - 1; tileX = tileX + backgroundImage.getWidth(this))
		{
		    offscreenGraphics.drawImage(backgroundImage, tileX, tileY, this);
		}
	}
	else
	{
	    offscreenGraphics.setColor(panelBackground);
	    offscreenGraphics.fillRect(0, 0, width, height);


	}
	offscreenGraphics.setColor(buttonForeground);
	offscreenGraphics.setFont(new Font("Helvetica", Font.BOLD, 11));
	for (int ii = 0; ii < buttons.length; ii++)
	{
	    offscreenGraphics.setColor(buttonBackground);
	    offscreenGraphics.fillRoundRect(buttons[ii].x, buttons[ii].y, buttons[ii].width, buttons[ii].height, 10, 10);
	    if (ii == hoverButton)
		offscreenGraphics.setColor(Color.red);
	    else
		offscreenGraphics.setColor(buttonForeground);

	    offscreenGraphics.drawRoundRect(buttons[ii].x, buttons[ii].y, buttons[ii].width, buttons[ii].height, 10, 10);
	    offscreenGraphics.drawString(buttonLabels[ii], buttons[ii].x + (buttons[ii].width - offscreenGraphics.getFontMetrics().stringWidth(buttonLabels[ii])) / 2,
					 buttons[ii].y + buttons[ii].height / 2 + 5);

	} //for


	if (!showRules)
	{
	    if (titleImage != null)
		offscreenGraphics.drawImage(titleImage, titleX, titleY, this);

	    for (int bRow = 0; bRow < rows; bRow++)
		for (int bCol = 0; bCol < cols; bCol++)
		{
		    int cellX = boardX + bCol * cellWidth;
		    int cellY = boardY + bRow * cellHeight;
		    if (board[bRow][bCol] == 0)
			offscreenGraphics.drawImage(meImage, cellX + (cellWidth - meImage.getWidth(this)) / 2, cellY + (cellHeight - meImage.getHeight(this)) / 2, this);
		    else if (board[bRow][bCol] == 1)
			offscreenGraphics.drawImage(foeImage, cellX + (cellWidth - foeImage.getWidth(this)) / 2, cellY + (cellHeight - foeImage.getHeight(this)) / 2, this);
		} //for


	    //check for a win, a loss or a full board
	    if (checkLine(0, winLength, true))
	    {
		gameOverFlag = true;
		playerWon = true;
		resultText = winText;
	    }
	    else if (checkLine(1, winLength, true))
	    {
		gameOverFlag = true;
		playerWon = false;
		resultText = loseText;
	    }
	    else if (isFull())
	    {
		gameOverFlag = true;
		playerWon = false;
		resultText = tieText;
	    }
	    else
	    {
		gameOverFlag = false;
		playerWon = false;
		resultText = "";
	    } //else




	    offscreenGraphics.setColor(panelForeground);

	    int lineY = 0,
		lineX = 0;
	    for (int row = 0; row <= rows; row++)
	    {
		offscreenGraphics.drawLine(boardX, lineY + boardY, boardX + boardPixelWidth - 1, lineY + boardY);
		lineY += cellHeight;
	    } //for
	    for (int col = 0; col <= cols; col++)
	    {
		offscreenGraphics.drawLine(lineX + boardX, boardY, lineX + boardX, boardY + boardPixelHeight - 1);
		lineX += cellWidth;
	    } //for

	    //if a Player has won ,
	    if (gameOverFlag)
	    {
		//play the game over sound only once
		if (overSoundPending)
		{
		    overSound.play();
		    overSoundPending = false;
		}

		//highlight the cells of the winning line
		if (resultText != tieText)
		{
		    int cellIndex,
			cellX,
			cellY;
		    offscreenGraphics.setColor(crossColor);
		    if (playerWon)
		    {
			for (int v = 0; v < myLine.size(); v++)
			{
			    cellIndex = ( (Integer) myLine.elementAt(v)).intValue();
			    cellX = boardX + (cellIndex % cols) * cellWidth + 1;
			    cellY = boardY + (cellIndex / cols) * cellHeight + 1;
			    offscreenGraphics.fillRect(cellX, cellY, cellWidth - 1, cellHeight - 1);
			    offscreenGraphics.drawImage(meImage, cellX + (cellWidth - meImage.getWidth(this)) / 2, cellY + (cellHeight - meImage.getHeight(this)) / 2, this);
			} //for

		    }
		    else
		    {
			for (int v = 0; v < foeLine.size(); v++)
			{
			    cellIndex = ( (Integer) foeLine.elementAt(v)).intValue();
			    cellX = boardX + (cellIndex % cols) * cellWidth + 1;
			    cellY = boardY + (cellIndex / cols) * cellHeight + 1;
			    offscreenGraphics.fillRect(cellX, cellY, cellWidth - 1, cellHeight - 1);
			    offscreenGraphics.drawImage(foeImage, cellX + (cellWidth - foeImage.getWidth(this)) / 2, cellY + (cellHeight - foeImage.getHeight(this)) / 2, this);
			} //for
		    } //else
		} //if not a tie
		//Print the message big in the centre.

		offscreenGraphics.setFont(new Font("Helvetica", Font.BOLD, 20));
		offsetX = (width - offscreenGraphics.getFontMetrics().stringWidth(resultText)) / 2;
		offsetY = height / 2;
		offscreenGraphics.setColor(Color.blue);
		offscreenGraphics.drawString(resultText, offsetX, offsetY - 1);
		offscreenGraphics.drawString(resultText, offsetX, offsetY + 1);
		offscreenGraphics.drawString(resultText, offsetX - 1, offsetY);
		offscreenGraphics.drawString(resultText, offsetX + 1, offsetY);
		offscreenGraphics.setColor(Color.white);
		offscreenGraphics.drawString(resultText, offsetX, offsetY);
	    } //if gameOverFlag

	} //if
	else
	{
	    // Centres an example row of winLength + 1 piece widths inside the board area; the vertical
	    // and diagonal examples below share the middle piece of that row, so it is skipped there.
	    int prex = (boardPixelWidth - (winLength + 1) * meImage.getWidth(this)) / 2,
		prey = (boardPixelHeight - meImage.getHeight(this)) / 2;
	    offsetX = prex; //accumulates
	    offsetY = prey;
	    //Draw an example win;
	    offscreenGraphics.setColor(crossColor);
	    for (int ii = 0; ii < winLength; ii++)
	    {
		offscreenGraphics.drawImage(meImage, boardX + offsetX, boardY + offsetY, this);
		offsetX += meImage.getWidth(this);
	    }
	    offscreenGraphics.drawLine(boardX + prex, boardY + prey + meImage.getHeight(this) / 2, boardX + prex + (winLength) * meImage.getWidth(this), boardY + prey + meImage.getHeight(this) / 2);
	    offsetX = prex + (winLength) / 2 * (meImage.getWidth(this));
	    offsetY = prey - (winLength) / 2 * (meImage.getHeight(this));
	    for (int ii = 0; ii < winLength; ii++)
	    {

		if (ii != (winLength) / 2)
		    offscreenGraphics.drawImage(meImage, boardX + offsetX, boardY + offsetY, this);
		offsetY += meImage.getHeight(this);
	    }
	    offscreenGraphics.drawLine(boardX + prex + (int) ( (winLength) / 2. * meImage.getWidth(this)), boardY + prey - (winLength) / 2 * meImage.getHeight(this), boardX + prex + (int) ( (winLength) / 2. * meImage.getWidth(this)), boardY + prey + ( (winLength - 1) / 2 + 1) * meImage.getHeight(this));
	    offsetX = prex + (winLength - 1) * (meImage.getWidth(this));
	    offsetY = prey - (winLength) / 2 * (meImage.getHeight(this));
	    for (int ii = 0; ii < winLength; ii++)
	    {

		if (ii != (winLength) / 2)
		    offscreenGraphics.drawImage(meImage, boardX + offsetX, boardY + offsetY, this);
		offsetY += meImage.getHeight(this);
		offsetX -= meImage.getWidth(this);
	    }
	    offscreenGraphics.drawLine(boardX + prex + (winLength) * meImage.getWidth(this), boardY + prey - (winLength) / 2 * meImage.getHeight(this), boardX + prex, boardY + prey + ( (winLength - 1) / 2 + 1) * meImage.getHeight(this));
	    offscreenGraphics.setFont(new Font("Helvetica", Font.BOLD, 25));
	    offscreenGraphics.drawString(" = " + winLength, boardX + prex + (winLength) * meImage.getWidth(this) + 5, boardY + prey + meImage.getHeight(this) / 2);

	} //else


	if (!registered && showCopyright)
	{
	    offscreenGraphics.setFont(new Font("Helvetica", Font.BOLD, 11));
	    String copyRight = "ConnectN (C) gamestudio.example 2006";
	    int copyX = width - offscreenGraphics.getFontMetrics().stringWidth(copyRight) - 2 - 2;
	    int copyY = offscreenGraphics.getFontMetrics().getHeight() - 4;
	    offscreenGraphics.setColor(Color.blue);
	    offscreenGraphics.drawString(copyRight, copyX, copyY - 1);
	    offscreenGraphics.drawString(copyRight, copyX, copyY + 1);
	    offscreenGraphics.drawString(copyRight, copyX - 1, copyY);
	    offscreenGraphics.drawString(copyRight, copyX + 1, copyY);
	    offscreenGraphics.setColor(Color.cyan);
	    offscreenGraphics.drawString(copyRight, copyX, copyY);
	} //if
	g.drawImage(offscreenImage, 0, 0, this);

    } //paint



    /***********************************************************************/
    /*****************************    Mouse Down   *************************/
    /***********************************************************************/
    /**
     * Reacts to a click: opens the register page during the countdown, handles the buttons,
     * places the player's piece and lets the computer answer.
     * @return always true
     */
    public final boolean mouseDown(Event e, int x, int y)
    {
	if (countdown > 0)
	{
	    try
	    {
		URL url = new URL(getDocumentBase(), "http://www.gamestudio.example/cgi-bin/unregistered.cgi?p=ConnectN");
		getAppletContext().showDocument(url, "_blank");
	    }
	    catch (Exception ex)
	    {
		ex.printStackTrace();
	    } //try-catch
	    registerClicked = true;
	    return true;
	}

	// hoverButton is set by mouseMove, so a button click is recognised only after the mouse has
	// moved over the button.
	if (hoverButton >= 0)
	{
	    switch (hoverButton)
	    {
		case 0:
		    gameOverFlag = false;
		    fillBoard( -1);
		    showRules = false;
		    overSoundPending = true;
		    break;
		case 1:
		    showRules = false;
		    break;
		case 2:
		    gameOverFlag = false;
		    showRules = true;
		    break;
	    } //switch
	} //if
	int bCol=0,bRow=0;
	int offsetX=0,
	    offsetY=0;
	//find out which cell it clicked on.
	for (int ii = 0; ii < totalCells && !gameOverFlag && !showRules; ii++)
	{
	    bCol = (ii) % cols;    //converts 1d to x,y pair
	    bRow = (ii) / cols;
	    offsetX = boardX + bCol * cellWidth;
	    offsetY = boardY + bRow * cellHeight;

	    if (x < offsetX || x >= offsetX + cellWidth || y < offsetY || y >= offsetY + cellHeight)
	    {
		continue;
	    } //if


	    if (board[bRow][bCol] != -1)
	    {
		errorSound.play();
	    }
	    else
	    {
		board[bRow][bCol] = 0;  //add user move here
		moveSound.play();
		paint(getGraphics()); //force display of the move, which also sets gameOverFlag

		// Reset so the fallback below can tell from lastRow < 0 that no line move was made;
		// checkLine only sets these on a match.
		lastRow = -1;
		lastCol = -1;
		// Tries the longest lines first, from winLength down to 2, and at each length prefers
		// completing the computer's own line over blocking the player's. The first hit places the
		// computer's piece and ends the search.
		for (int lineTry = winLength; !gameOverFlag && lineTry > 1; lineTry--)
		{
		    if (checkLine(1, lineTry, false))
			board[lastRow][lastCol] = 1;  //extend the computer's own line
		    else if (checkLine(0, lineTry, false))
			board[lastRow][lastCol] = 1; //otherwise block the player's line
		    else
			continue;
		    break;
		} //for each line length
		if (!gameOverFlag && lastRow < 0) //if no line found, take the free cell closest to the middle
		{
		    // The starting distance rows + cols is larger than any Manhattan distance to the
		    // middle cell, so the first empty cell always replaces it. The strict > keeps the
		    // first cell found in row-major order on ties. Example: on a 4x4 board the middle is
		    // row 2, col 2, and cell (1,1) has distance 2.
		    int leastDistance = rows + cols,
			distance,
			middleRow = rows / 2,
			middleCol = cols / 2;
		    for (int rr = 0; rr < rows; rr++)
			for (int cc = 0; cc < cols; cc++)
			{
			    if (board[rr][cc] == -1 && leastDistance > (distance = Math.abs(rr - middleRow) + Math.abs(cc - middleCol)))
			    {
				leastDistance = distance;
				lastRow = rr;
				lastCol = cc;
			    } //if
			} //for bottom
		    // If the player's move filled the board, no empty cell is found and lastRow stays -1.
		    if (lastRow >= 0) //the board may be full
			board[lastRow][lastCol] = 1;
		} //if !gameOverFlag
		// Only one cell can contain the click, so the search ends after the move.
		break;
	    } //else
	} //for cells
	repaint();
	return true;
    } //mouseDown
    public final boolean mouseExit(Event e, int x, int y)
    {
	showCopyright = false;
	if (!registered)
	    showStatus("ConnectN (C) gamestudio.example 2006");
	else
	    showStatus("");
	repaint();
	hoverButton = -1; //no hover

	return true;
    } //mouseExit
    public final boolean mouseMove(Event e, int x, int y) //highlight the button under the mouse
    {
	showCopyright = true;
	if (!registered)
	    showStatus("ConnectN (C) gamestudio.example 2006");
	else
	    showStatus("");

	hoverButton = -1;
	for (int k = 0; k < buttons.length; k++)
	{

	    // The first button containing the point wins if rectangles overlap.
	    if (buttons[k].inside(x, y))
	    {
		hoverButton = k;
		break;
	    } //if

	} //for
	repaint();
	return true;
    }

}//class
