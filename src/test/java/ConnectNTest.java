/*
 * Drives the game applet through JUnit the way a host page would, then checks the board, the flags
 * and what the host recorded. setUp builds a PageHost from the descriptor, and open() puts a fresh
 * applet in a null-layout Frame, runs init and one paint. tearDown stops the applet and disposes
 * the frame. Helpers turn row and column into pixel points at cell centres, load boards from
 * strings and read them back, so each test can state positions as text. In board cells -1 is
 * empty, 0 is the player and 1 is the computer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs ConnectN as its host does: the shipped descriptor's params, the applet in a window,
 * init(), then paint and the mouse methods.
 */
public class ConnectNTest
{
    PageHost host;
    Frame frame;
    ConnectN applet;

    @Before
    public void setUp() throws Exception
    {
	host = new PageHost();
	applet = open();
    }

    @After
    public void tearDown()
    {
	applet.stop();
	frame.dispose();
    }

    ConnectN open()
    {
	ConnectN connectN = new ConnectN();
	connectN.setStub(host);
	frame = new Frame();
	frame.setLayout(null);
	frame.add(connectN);
	connectN.setBounds(0, 0, host.width, host.height);
	// addNotify makes the frame and applet displayable, so getGraphics returns a context for init
	// and paint instead of null.
	frame.addNotify();
	connectN.init();
	connectN.paint(connectN.getGraphics()); //the first paint only creates the offscreen buffer
	return connectN;
    }

    void click(int row, int col)
    {
	// For row 2, col 3 the point is boardX + 3*cellWidth + cellWidth/2, the middle of the cell, so
	// integer rounding never lands on a border.
	applet.mouseDown(null, applet.boardX + col * applet.cellWidth + applet.cellWidth / 2, applet.boardY + row * applet.cellHeight + applet.cellHeight / 2);
    }

    void clickButton(int button)
    {
	// The move comes before the press because the buttons only react once the hover has
	// registered; +5 puts the point just inside the button's corner.
	applet.mouseMove(null, applet.buttons[button].x + 5, applet.buttons[button].y + 5);
	applet.mouseDown(null, applet.buttons[button].x + 5, applet.buttons[button].y + 5);
    }

    /**
     * Sets the board from one string a row: '.' empty, '0' the player, '1' the computer.
     */
    void setBoard(String... rows)
    {
	// A row string shorter than the board leaves the remaining cells as they were; '0' and '1'
	// become 0 and 1 through charAt - '0'.
	for (int r = 0; r < rows.length; r++)
	    for (int c = 0; c < rows[r].length(); c++)
		applet.board[r][c] = rows[r].charAt(c) == '.' ? -1 : rows[r].charAt(c) - '0';
	// Tests read gameOverFlag and the result lines right after setBoard, so they rely on this
	// paint to evaluate the new position.
	applet.paint(applet.getGraphics());
    }

    String board()
    {
	// Each row ends with a newline, so two snapshots compare equal only if every cell matches.
	String text = "";
	for (int r = 0; r < applet.rows; r++)
	{
	    for (int c = 0; c < applet.cols; c++)
		text += applet.board[r][c] < 0 ? "." : String.valueOf(applet.board[r][c]);
	    text += "\n";
	}
	return text;
    }

    int count(int who)
    {
	int n = 0;
	for (int r = 0; r < applet.rows; r++)
	    for (int c = 0; c < applet.cols; c++)
		if (applet.board[r][c] == who)
		    n++;
	return n;
    }

    @Test(timeout = 30000)
    public void startShowsTheEmptyBoardAndTheButtons()
    {
	assertEquals(Integer.parseInt(host.getParameter("row")), applet.board.length);
	assertEquals(Integer.parseInt(host.getParameter("col")), applet.board[0].length);
	assertEquals(applet.rows * applet.cols, count(-1));
	// Position params hold "x y" separated by one space.
	assertEquals(host.getParameter("newpos"), applet.buttons[0].x + " " + applet.buttons[0].y);
	assertEquals(host.getParameter("rulepos"), applet.buttons[2].x + " " + applet.buttons[2].y);
	assertEquals(host.getParameter("gamepos"), applet.boardX + " " + applet.boardY);

	// images that fail to load do not stop the start or the painting
	frame.dispose();
	host.params.put("bgimage", "missing.gif");
	host.params.put("meimage", "missing.gif");
	applet = open();
	click(2, 3);
	applet.paint(applet.getGraphics());
	assertEquals(0, applet.board[2][3]);
    }

    @Test
    public void clickOnAnEmptyCellPlacesThePieceAndTheComputerAnswers()
    {
	click(2, 3);
	assertEquals(0, applet.board[2][3]);
	assertEquals(1, count(0));
	assertEquals(1, count(1));
    }

    @Test
    public void clickOnATakenCellChangesNothing()
    {
	click(2, 3);
	String before = board();
	click(2, 3);
	assertEquals(before, board());
    }

    @Test
    public void gameEndsWithWinLossOrTieAndThenIgnoresClicks()
    {
	setBoard("0000...", ".......", ".......", ".......", ".......", "111....");
	assertTrue(applet.gameOverFlag && applet.playerWon);
	assertEquals(host.getParameter("WinText"), applet.resultText);
	// Lines hold cell indices row*cols+col: row 0, columns 0 to 3 gives 0 to 3.
	assertEquals("[0, 1, 2, 3]", applet.myLine.toString());
	String before = board();
	click(3, 3);
	assertEquals(before, board());

	setBoard("000....", ".......", ".......", ".......", ".......", ".1111..");
	assertTrue(applet.gameOverFlag && !applet.playerWon);
	assertEquals(host.getParameter("LoseText"), applet.resultText);
	// With 7 columns, row 5 columns 1 to 4 give 35+1 to 35+4, that is 36 to 39.
	assertEquals("[36, 37, 38, 39]", applet.foeLine.toString());

	// a full board with no line of four
	setBoard("0011001", "1100110", "0011001", "1100110", "0011001", "1100110");
	assertTrue(applet.gameOverFlag && !applet.playerWon);
	assertEquals(host.getParameter("TieText"), applet.resultText);
    }

    @Test
    public void buttonsActOnlyAfterTheMouseMovedOverThem()
    {
	click(2, 3);
	// Leaving the applet clears the hover, so the press on button 0 does nothing and the one
	// player and one computer piece remain.
	applet.mouseExit(null, 0, 0);
	applet.mouseDown(null, applet.buttons[0].x + 5, applet.buttons[0].y + 5);
	assertEquals(2, count(0) + count(1));

	clickButton(0);
	assertEquals(applet.rows * applet.cols, count(-1));
	clickButton(2);
	assertTrue(applet.showRules);
	// While the rules are shown, board clicks place nothing.
	click(2, 3);
	assertEquals(0, count(0));
	clickButton(1);
	assertFalse(applet.showRules);
    }

    @Test
    public void mouseOverTheAppletShowsTheCopyrightUntilItLeaves()
    {
	applet.mouseMove(null, 5, 5);
	assertTrue(applet.showCopyright);
	assertEquals(-1, applet.hoverButton);
	assertTrue(((String) host.statuses.lastElement()).startsWith("ConnectN (C)"));
	applet.mouseExit(null, 5, 5);
	assertFalse(applet.showCopyright);
    }

    @Test
    public void winningAsksForTheLinkOnce() throws Exception
    {
	setBoard("0000...", ".......", ".......", ".......", ".......", "111....");
	applet.start();
	// The sleep gives the applet's own thread time to run; counting requests afterwards shows the
	// link was asked for exactly once, not on every cycle.
	Thread.sleep(2500);
	applet.stop();
	// linkto has the form path|target; the host records "url target", so the expected entry is
	// base + path, a space, then target.
	String[] link = host.getParameter("linkto").split("\\|");
	int asked = 0;
	for (int i = 0; i < host.documents.size(); i++)
	    if (host.documents.elementAt(i).equals(host.base + link[0] + " " + link[1]))
		asked++;
	assertEquals(1, asked);
    }

    @Test
    public void registrationStaysUnregisteredWithoutAValidCode()
    {
	assertFalse(applet.registered);
	frame.dispose();
	host.params.put("regcode", "ABCDEFGHIJ");
	applet = open();
	assertFalse(applet.registered);
    }

    @Test
    public void computerDoesNotMoveAfterThePlayersWinningMove()
    {
	setBoard("000....", ".......", ".......", ".......", ".......", "111....");
	// The fourth piece at [0][3] ends the game, so the computer's count stays at 3.
	click(0, 3);
	assertTrue(applet.gameOverFlag && applet.playerWon);
	assertEquals(3, count(1));

	// a run longer than the magic number wins too
	setBoard("00.00..", ".......", ".......", ".......", ".......", "11.....");
	// "00.00" filled at column 2 gives a run of five.
	click(0, 2);
	assertTrue(applet.gameOverFlag && applet.playerWon);
	assertEquals(2, count(1));
    }

    @Test
    public void checkLineCountsARunOfAtLeastTheLengthInEachDirection()
    {
	String[][] boards = {
	    {"0000...", ".......", ".......", ".......", ".......", "......."},
	    {"0......", "0......", "0......", "0......", ".......", "......."},
	    {"0......", ".0.....", "..0....", "...0...", ".......", "......."},
	    {".......", ".......", "...0...", "..0....", ".0.....", "0......"}};
	for (int i = 0; i < boards.length; i++)
	{
	    setBoard(boards[i]);
	    // Each board holds one run of four in a different direction; it must count for length 4
	    // and 3 but not 5, and not for side 1.
	    assertTrue(applet.checkLine(0, 4, true));
	    assertTrue(applet.checkLine(0, 3, true));
	    assertFalse(applet.checkLine(0, 5, true));
	    assertFalse(applet.checkLine(1, 4, true));
	}
    }

    @Test
    public void computerCompletesItsOwnLineFirstAndTriesLongestLinesFirst()
    {
	setBoard("00.....", ".......", ".......", ".......", ".......", "111....");
	// With 111 in row 5, the computer completes its own four at [5][3] rather than blocking the
	// player at [0][3].
	click(0, 2);
	assertEquals(1, applet.board[5][3]);
	assertEquals(-1, applet.board[0][3]);

	setBoard("00.....", ".......", ".......", ".......", ".......", "11.....");
	// With only two of its own, the computer blocks the player's three at [0][3] and does not
	// extend its own run at [5][2].
	click(0, 2);
	assertEquals(1, applet.board[0][3]);
	assertEquals(-1, applet.board[5][2]);

	// the gap that would give the player a run of five is blocked
	setBoard("00..0..", ".......", ".......", ".......", ".......", "1......");
	click(0, 3);
	assertEquals(1, applet.board[0][2]);
    }
}
