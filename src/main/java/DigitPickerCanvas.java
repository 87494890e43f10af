/*
 * Draws a ten-key digit pad and lets one numeric key press assign one of the midlet's digit images
 * to one item of a RecordListScreen. paint centers a 3-by-3 grid of 20-pixel cells, plus one cell
 * under the middle column. Each cell is labelled with a character of str and shows the digitImages
 * entry at the same index. keyPressed writes the chosen image and its code into the list at index,
 * then returns to previous, so the canvas handles a single key press.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

final class DigitPickerCanvas extends Canvas {

    midlet midlet;
    Displayable previous;
    RecordListScreen list;
    int width, height;
    int index;

    public DigitPickerCanvas(midlet midlet, Displayable previous, RecordListScreen list, int index) {
        this.midlet = midlet;
        this.previous = previous;
        this.list = list;
        this.index = index;
        width = getWidth();
        height = getHeight();
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0xFFFFFF);
        String str = "1234567890#";
        // The pad is 60 pixels wide (three cells) and 80 tall (four rows), so on a 128 by 160
        // screen x = 34 and y = 40; on smaller screens it is clamped to 0.
        int x = (width - 60) / 2;
        int y = (height - 80) / 2;
        int digit = 0;

        if (x < 0) {
            x = 0;
        }

        if (y < 0) {
            y = 0;
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int cellX = x + col * 20;
                int cellY = y + row * 20;
                g.drawRect(cellX, cellY, 20, 20);
                g.drawString(str.substring(digit, digit + 1), cellX + 1, cellY + 1, Graphics.TOP | Graphics.LEFT);
                g.drawImage(midlet.digitImages[digit++], cellX + 8, cellY + 8, Graphics.TOP | Graphics.LEFT);
            }
        }

        // The tenth cell sits in row 3 under the middle column and uses digit 9, left over from
        // the loop, so it shows '0' and digitImages[9].
        int cellX = x + 20;
        int cellY = y + 3 * 20;
        g.drawRect(cellX, cellY, 20, 20);
        g.drawString(str.substring(digit, digit + 1), cellX + 1, cellY + 1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(midlet.digitImages[digit], cellX + 8, cellY + 8, Graphics.TOP | Graphics.LEFT);
    }

    public final void keyPressed(int keyCode) {
        // Keys '1'..'9' map to images 0..8, '0' to image 9; any other key clears the image
        int digit = -1;

        switch (keyCode) {
            case KEY_NUM1:
                digit = 0;
                break;
            case KEY_NUM2:
                digit = 1;
                break;
            case KEY_NUM3:
                digit = 2;
                break;
            case KEY_NUM4:
                digit = 3;
                break;
            case KEY_NUM5:
                digit = 4;
                break;
            case KEY_NUM6:
                digit = 5;
                break;
            case KEY_NUM7:
                digit = 6;
                break;
            case KEY_NUM8:
                digit = 7;
                break;
            case KEY_NUM9:
                digit = 8;
                break;
            case KEY_NUM0:
                digit = 9;
                break;
        }

        if (digit != -1) {
            list.set(index, list.getString(index), midlet.digitImages[digit]);
        } else {
            list.set(index, list.getString(index), midlet.voidImage);
        }

        // The code stored is the image index, or -1 when any other key cleared the image; values
        // must already hold an entry at index.
        list.values.setElementAt("" + digit, index);
        Display.getDisplay(midlet).setCurrent(previous);
    }
}
