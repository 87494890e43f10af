/*
 * Draws a full-screen progress bar: a white frame on black, a title above it and a bar that grows
 * as setProgress is called. setProgress filters and clamps the value, then forces an immediate
 * repaint. paint draws the static parts once and afterwards only fills the bar over what is
 * already on screen. goBack returns to the screen given at construction.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class ProgressScreen extends Canvas {
    midlet app;
    int canvasHeight;
    int canvasWidth;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int lastDrawn;
    boolean needsFullPaint;
    int progress;
    Displayable returnScreen;
    int step;
    String title;

    public ProgressScreen(midlet midlet, Displayable returnScreen, String title, int step, int maxProgress) {
        this.app = midlet;
        this.returnScreen = returnScreen;
        this.step = step;
        this.maxProgress = maxProgress;
        this.title = title;
        this.canvasWidth = getWidth();
        this.canvasHeight = getHeight();
        this.needsFullPaint = true;
        this.lastDrawn = 0;
        this.progress = 0;
    }

    protected final void paint(Graphics graphics) {
        // Background, frame and title are drawn only once; later repaints just extend the bar
        if (this.needsFullPaint) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            graphics.setColor(0xFFFFFF);
            graphics.drawRect((this.canvasWidth / 2) - 51, (this.canvasHeight / 2) - 11, 102, 22);
            // The title's bottom edge sits 4 px above the frame, whose top is at half the height
            // minus 11.
            graphics.drawString(this.title, this.canvasWidth / 2, (this.canvasHeight / 2) - 15 - this.font.getHeight(), Graphics.TOP | Graphics.HCENTER);
            this.needsFullPaint = false;
        }
        // The inner bar spans at most 100 px, e.g. progress 10 of maxProgress 40 gives 1000 / 40 =
        // 25 px.
        int barWidth = (this.progress * 100) / this.maxProgress;
        if (barWidth > 0) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect((this.canvasWidth / 2) - 50, (this.canvasHeight / 2) - 10, barWidth, 21);
        }
    }

    int maxProgress;

    /**
     * A screen shown again, e.g. after a system alert, is drawn in full.
     */
    protected final void showNotify() {
        this.needsFullPaint = true;
    }

    public final void setProgress(int progress) {
        // Only multiples of step are taken: with step 5, a value of 7 is ignored and 10 is drawn.
        if (progress % this.step == 0) {
            this.progress = progress;
            if (this.progress > this.maxProgress) {
                this.progress = this.maxProgress;
            }
            if (this.progress != this.lastDrawn) {
                repaint();
                // serviceRepaints makes paint run before this method returns, so the bar is
                // updated before the caller carries on with its work.
                serviceRepaints();
            }
            this.lastDrawn = this.progress;
        }
    }

    /**
     * Left empty, so key presses do nothing while this screen is up.
     */
    public final void keyPressed(int keyCode) {
    }

    public final void goBack() {
        Display.getDisplay(this.app).setCurrent(this.returnScreen);
    }
}
