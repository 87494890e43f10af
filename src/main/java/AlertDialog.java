/*
 * Shows a one-message Form and returns to the screen it was built with once any command is chosen.
 * The constructor lays out an empty text item and the shared back command; showMessage then fills
 * in the text, brings the form up and only at that point attaches the form as its own listener.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class AlertDialog extends Form implements CommandListener {
    StringItem messageItem;
    midlet app;
    Displayable previousScreen;

    public AlertDialog(midlet midlet, Displayable displayable, String str) {
        super(str);
        this.app = midlet;
        this.previousScreen = displayable;
        this.messageItem = new StringItem("", "");
        append(this.messageItem);
        addCommand(midlet.backCommand);
    }

    public final void showMessage(String str) {
        this.messageItem.setText(str);
        Display.getDisplay(this.app).setCurrent(this);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        Display.getDisplay(this.app).setCurrent(this.previousScreen);
    }
}
