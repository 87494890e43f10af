/*
 * Edits the start and end times of eight lessons as time fields and saves them back into the
 * lessonTimes table of "HH:MM" strings. The constructor parses each stored pair into one Calendar
 * reused from the epoch date, so only hour and minute vary. Save re-reads every field and checks
 * that each lesson ends after it starts and starts after the previous one ends. It replaces the
 * whole table only when all eight pass.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class LessonTimesEditor extends Form implements CommandListener {
    public LessonTimesEditor(midlet midlet, Displayable displayable, String str) {
        super(str);
        this.app = midlet;
        this.previousScreen = displayable;
        this.startFields = new DateField[8];
        this.endFields = new DateField[8];
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(0));
        for (int i = 0; i < 8; i++) {
            this.startFields[i] = new DateField(midlet.lessonLabel + " " + (i + 1) + " (Начало)", DateField.TIME);
            this.endFields[i] = new DateField(midlet.lessonLabel + " " + (i + 1) + " (Конец)", DateField.TIME);
            // Stored times have the form "HH:MM"
            String start = midlet.lessonTimes[i][0];
            // Characters 0-1 are the hours and those after the colon are the minutes.
            instance.set(Calendar.HOUR_OF_DAY, Integer.parseInt(start.substring(0, 2)));
            // For "08:30" this gives hour 8 and minute 30; the same Calendar carries that time
            // into the start field before the end time overwrites it.
            instance.set(Calendar.MINUTE, Integer.parseInt(start.substring(3)));
            this.startFields[i].setDate(instance.getTime());
            append(this.startFields[i]);
            String end = midlet.lessonTimes[i][1];
            instance.set(Calendar.HOUR_OF_DAY, Integer.parseInt(end.substring(0, 2)));
            instance.set(Calendar.MINUTE, Integer.parseInt(end.substring(3)));
            this.endFields[i].setDate(instance.getTime());
            append(this.endFields[i]);
        }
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
            Calendar instance = Calendar.getInstance();
            instance.setTime(new Date(0));
            // End of the previous entry, in minutes since midnight
            int previousEnd = 0;
            // The times are stored only when every entry is valid
            String[][] times = new String[8][2];
            for (int entry = 0; entry < 8; entry++) {
                instance.setTime(this.startFields[entry].getDate());
                int startHour = instance.get(Calendar.HOUR_OF_DAY);
                int startMinute = instance.get(Calendar.MINUTE);
                instance.setTime(this.endFields[entry].getDate());
                int endHour = instance.get(Calendar.HOUR_OF_DAY);
                int endMinute = instance.get(Calendar.MINUTE);
                // Times are compared as minutes since midnight, and a start equal to the end
                // counts as an error, e.g. 10:00 to 10:00 gives 600 - 600 = 0.
                if (((startHour * 60) + startMinute) - ((endHour * 60) + endMinute) >= 0) {
                    new AlertDialog(this.app, this, "Ошибка").showMessage("Начало пары позже ее конца для записи номер " + (entry + 1));
                    return;
                }
                // The gap may not be zero: with lesson 1 ending at 10:05, previousEnd is 605, so
                // lesson 2 starting at 10:05 (605) is refused while 10:15 (615) passes. The first
                // entry skips this check.
                if (entry > 0 && (startHour * 60) + startMinute <= previousEnd) {
                    // The numbers named are the current lesson and the one before it, both counted
                    // from 1.
                    new AlertDialog(this.app, this, "Ошибка").showMessage("Начало следующей пары раньше конца предыдущей для записей номер " + (entry + 1) + ", " + entry);
                    return;
                } else {
                    previousEnd = (endHour * 60) + endMinute;
                    times[entry][0] = midlet.twoDigits(startHour) + ":" + midlet.twoDigits(startMinute);
                    times[entry][1] = midlet.twoDigits(endHour) + ":" + midlet.twoDigits(endMinute);
                }
            }
            // The table is replaced by a whole new array, so a save refused half way never leaves
            // a mix of old and new times.
            midlet.lessonTimes = times;
            midlet.settingsChanged = true;
            this.app.updateTitles();
            Display.getDisplay(this.app).setCurrent(this.previousScreen);
        }
    }

    DateField[] endFields;
    midlet app;
    Displayable previousScreen;
    DateField[] startFields;
}
