/*
 * Edits the day and month on which week 1 begins, stored as midlet.startDay and a 0-based
 * midlet.startMonth. The form is filled from those values. Save parses the day, checks the date
 * against the year held in midlet.year through isValidDate, and only then writes both values,
 * marks settings changed and updates titles.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class StartDateEditor extends Form implements CommandListener {
    public StartDateEditor(midlet midlet, Displayable displayable, String str) {
        super(str);
        this.app = midlet;
        this.previousScreen = displayable;
        // The numeric field takes at most two characters, so days above 99 cannot be typed.
        this.dayField = new TextField("День 1 недели", "" + midlet.startDay, 2, TextField.NUMERIC);
        this.monthField = new ChoiceGroup("Месяц 1 недели", ChoiceGroup.EXCLUSIVE, Labels.monthNames, null);
        // The month is an index into the month labels, 0 for the first.
        this.monthField.setSelectedIndex(midlet.startMonth, true);
        append(this.dayField);
        append(this.monthField);
        addCommand(midlet.backCommand);
        addCommand(midlet.saveCommand);
    }

    public final void show() {
        Display.getDisplay(this.app).setCurrent(this);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == midlet.backCommand) {
            Display.getDisplay(this.app).setCurrent(this.previousScreen);
        } else if (command == midlet.saveCommand) {
            // An empty day field, or a lone minus, reads as day 0, which the date check refuses
            int day = 0;
            try {
                day = Integer.parseInt(this.dayField.getString());
            } catch (NumberFormatException unused) {
            }
            int month = this.monthField.getSelectedIndex();
            // Nothing is stored until the day and month are valid for this year.
            if (!this.app.isValidDate(midlet.year, day, month)) {
                // The month is shown as its index plus one, e.g. day 31 with index 1 is reported
                // as day 31 of month 2 in the year from midlet.year.
                new AlertDialog(this.app, this, "Ошибка").showMessage(midlet.twoDigits(day) + "." + midlet.twoDigits(month + 1) + " некорректно в " + midlet.year);
                return;
            }
            midlet.startMonth = month;
            midlet.startDay = day;
            midlet.settingsChanged = true;
            this.app.updateTitles();
            Display.getDisplay(this.app).setCurrent(this.previousScreen);
        }
    }

    midlet app;
    TextField dayField;
    Displayable previousScreen;
    ChoiceGroup monthField;
}
