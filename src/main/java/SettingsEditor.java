/*
 * Lets the user choose working weekdays and whether weeks alternate, kept in midlet.workDays and
 * midlet.alternatingWeeks as 1 or 0. One multiple-choice group holds seven day items plus an
 * appended eighth item for alternating weeks. Save requires at least one day, writes the flags,
 * marks settings changed, updates the titles and the day list, then returns.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class SettingsEditor extends Form implements CommandListener {
    public SettingsEditor(midlet midlet, Displayable displayable, String str) {
        super(str);
        this.app = midlet;
        this.previousScreen = displayable;
        this.dayGroup = new ChoiceGroup("Установите дни:", ChoiceGroup.MULTIPLE, Labels.weekdayNames, null);
        for (int i = 0; i < 7; i++) {
            this.dayGroup.setSelectedIndex(i, midlet.workDays[i] > 0);
        }
        this.dayGroup.append("Есть 1/2 недели", null);
        // The appended item is addressed as index 7, so the group expects exactly seven day labels
        // before it.
        this.dayGroup.setSelectedIndex(7, midlet.alternatingWeeks > 0);
        append(this.dayGroup);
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
            // Only items 0 to 6 are counted, so ticking just the alternating-weeks item still
            // fails the check.
            int days = 0;
            for (int i = 0; i < 7; i++) {
                if (this.dayGroup.isSelected(i)) {
                    days++;
                }
            }
            if (days < 1) {
                new AlertDialog(this.app, this, "Ошибка").showMessage("Должен быть выбран хотя бы 1 день!");
                return;
            }
            // Days are written only after the count passes, so a refused save keeps the old
            // selection.
            for (int i = 0; i < 7; i++) {
                midlet.workDays[i] = this.dayGroup.isSelected(i) ? 1 : 0;
            }
            midlet.alternatingWeeks = this.dayGroup.isSelected(7) ? 1 : 0;
            midlet.settingsChanged = true;
            this.app.updateTitles();
            midlet.refreshDayList();
            Display.getDisplay(this.app).setCurrent(this.previousScreen);
        }
    }

    ChoiceGroup dayGroup;
    midlet app;
    Displayable previousScreen;
}
