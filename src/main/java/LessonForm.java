/*
 * Edits which details are shown for each lesson and the word used to label lessons, writing both
 * into the static settings on midlet. The form starts from the current values. Save checks the
 * name, copies the checkboxes back as 1 or 0, marks settings as changed and refreshes titles
 * before returning to the previous screen. Back leaves without storing anything.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class LessonForm extends Form implements CommandListener {
    midlet app;
    ChoiceGroup optionsGroup;
    TextField nameField;
    Displayable previousScreen;

    public LessonForm(midlet midlet, Displayable displayable, String str) {
        super(str);
        this.app = midlet;
        this.previousScreen = displayable;
        // MULTIPLE choice group. Items 0..3 map to showLessonType, showTeacher, showComment and
        // showDayInfo, and a flag above 0 shows as checked.
        this.optionsGroup = new ChoiceGroup("Отображать для занятия:", ChoiceGroup.MULTIPLE, Labels.lessonDisplayOptions, null);
        this.optionsGroup.setSelectedIndex(0, midlet.showLessonType > 0);
        this.optionsGroup.setSelectedIndex(1, midlet.showTeacher > 0);
        this.optionsGroup.setSelectedIndex(2, midlet.showComment > 0);
        this.optionsGroup.setSelectedIndex(3, midlet.showDayInfo > 0);
        // The field itself limits the label to 12 characters.
        this.nameField = new TextField("Название занятия:", midlet.lessonLabel, 12, TextField.ANY);
        append(this.optionsGroup);
        append(this.nameField);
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
            String str = this.nameField.getString().trim();
            // Trimming first means a name made only of spaces is refused too; the error dialog
            // returns to this form with the entered values still in place.
            if (str.length() < 1) {
                new AlertDialog(this.app, this, "Ошибка").showMessage("Значение поля не может быть пустым!");
                return;
            }
            // No setting is written until the check passes, so a refused save leaves the old label
            // and flags untouched.
            midlet.lessonLabel = midlet.normalizeName(str);
            midlet.showLessonType = this.optionsGroup.isSelected(0) ? 1 : 0;
            midlet.showTeacher = this.optionsGroup.isSelected(1) ? 1 : 0;
            midlet.showComment = this.optionsGroup.isSelected(2) ? 1 : 0;
            midlet.showDayInfo = this.optionsGroup.isSelected(3) ? 1 : 0;
            midlet.settingsChanged = true;
            this.app.updateTitles();
            Display.getDisplay(this.app).setCurrent(this.previousScreen);
        }
    }
}
