/*
 * Shows one lesson record, held at recordIndex across the midlet's parallel vectors, as a form of
 * labelled text items, and handles its commands. The constructor builds eight items, appends the
 * four fixed ones and the optional ones that the midlet's show settings enable, then calls refresh
 * to fill them. Back reloads the calling ScheduleList and returns. Edit opens a RecordForm over
 * this form, and Delete removes the record from every vector. Delete All first asks for
 * confirmation on warningForm, whose Yes and No also come back to commandAction.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class RecordDetailForm extends Form implements CommandListener {

    midlet midlet;
    Displayable previous;
    public int recordIndex;
    public int weekType;
    public int dayOfWeek;
    private StringItem[] items;
    private Form warningForm;
    private ScheduleList listener;
    private StringItem warningItem;

    public final void refresh() {
        items[0].setText(midlet.subjects.elementAt(recordIndex).toString());
        items[1].setText(midlet.rooms.elementAt(recordIndex).toString());
        // periods holds 1-based numbers as strings, so period "3" reads its start and end times
        // from lessonTimes[2][0] and lessonTimes[2][1].
        int periodIndex = Integer.parseInt(midlet.periods.elementAt(recordIndex).toString()) - 1;
        items[2].setText(midlet.lessonTimes[periodIndex][0]);
        items[3].setText(midlet.lessonTimes[periodIndex][1]);
        // Optional fields are set only when shown and non-empty; otherwise the item is left empty.
        items[4].setText(null);
        items[6].setText(null);
        items[7].setText(null);
        if (midlet.showLessonType > 0 && midlet.lessonTypes.elementAt(recordIndex).toString().length() > 0) {
            items[4].setText(midlet.lessonTypes.elementAt(recordIndex).toString());
        }
        if (midlet.showDayInfo > 0) {
            // dayOfWeek is 1-based, so day 1 is weekdayNames[0].
            StringBuffer text = new StringBuffer().append(Labels.weekdayNames[dayOfWeek - 1]);
            if (midlet.alternatingWeeks > 0) {
                // 0 means the lesson takes place in both weeks
                int weekValue = Integer.parseInt(midlet.flags.elementAt(recordIndex).toString());
                if (weekValue != 0) {
                    // A flags value of 2, for example, appends ", 2 нед." after the weekday name.
                    text.append(", " + weekValue + " нед.");
                } else {
                    text.append(", 1 и 2 нед.");
                }
            }
            int period = Integer.parseInt(midlet.periods.elementAt(recordIndex).toString());
            // Also appends the lesson label with the period number and the midlet's current week
            // count; items[5] is set only here and keeps its old text when showDayInfo is 0.
            text.append("; " + midlet.lessonLabel + " " + period + "; сейчас " + midlet.weekCount + " нед.");
            items[5].setText(text.toString());
        }
        if (midlet.showTeacher > 0 && midlet.teachers.elementAt(recordIndex).toString().length() > 0) {
            items[6].setText(midlet.teachers.elementAt(recordIndex).toString());
        }
        if (midlet.showComment > 0 && midlet.comments.elementAt(recordIndex).toString().length() > 0) {
            items[7].setText(midlet.comments.elementAt(recordIndex).toString());
        }
    }

    public RecordDetailForm(midlet midlet, Displayable previous, String title, int weekType, int dayOfWeek, int recordIndex, ScheduleList listener) {
        super(title);
        this.midlet = midlet;
        this.previous = previous;
        this.weekType = weekType;
        this.dayOfWeek = dayOfWeek;
        this.recordIndex = recordIndex;
        this.listener = listener;

        items = new StringItem[8];
        for (int i = 0; i < 8; i++) {
            // All eight items are built even when hidden, so refresh can set any index without
            // checking which ones were appended.
            items[i] = new StringItem(Labels.fieldLabels[i], null);
        }

        for (int i = 0; i < 4; i++) {
            append(items[i]);
        }
        if (midlet.showLessonType > 0) {
            append(items[4]);
        }
        if (midlet.showDayInfo > 0) {
            append(items[5]);
        }
        if (midlet.showTeacher > 0) {
            append(items[6]);
        }
        if (midlet.showComment > 0) {
            append(items[7]);
        }
        refresh();
        addCommand(midlet.backCommand);
        addCommand(midlet.editCommand);
        addCommand(midlet.deleteCommand);
        addCommand(midlet.deleteAllCommand);

        // The confirmation form sends its commands to this form's listener, so Yes and No are
        // handled by commandAction below.
        warningForm = new Form("Предупреждение");
        warningForm.addCommand(midlet.noCommand);
        warningForm.addCommand(midlet.yesCommand);
        warningItem = new StringItem("", "Вы действительно хотите удалить ВСЕ записи о занятиях?");
        warningForm.append(warningItem);
        warningForm.setCommandListener(this);
    }

    /**
     * show makes the form current and attaches it as its own listener; the constructor sets a
     * listener only on warningForm, not on the form itself.
     */
    public final void show() {
        Display.getDisplay(midlet).setCurrent(this);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == midlet.backCommand) {
            // Back reloads the ScheduleList so that it shows the current records before returning.
            listener.reload();
            Display.getDisplay(midlet).setCurrent(previous);
            return;
        } else if (c == midlet.editCommand) {
            // This form is passed both as the screen to return to and as the owner of the editor.
            RecordForm form = new RecordForm(midlet, this, "Редактор", weekType, dayOfWeek, recordIndex, this);
            form.show();
            return;
        } else if (c == midlet.deleteCommand) {
            // The same index is removed from all eight vectors to keep them aligned; afterwards
            // recordIndex no longer names this record, so the form leaves for previous rather than
            // refreshing.
            midlet.days.removeElementAt(recordIndex);
            midlet.flags.removeElementAt(recordIndex);
            midlet.subjects.removeElementAt(recordIndex);
            midlet.rooms.removeElementAt(recordIndex);
            midlet.lessonTypes.removeElementAt(recordIndex);
            midlet.periods.removeElementAt(recordIndex);
            midlet.teachers.removeElementAt(recordIndex);
            midlet.comments.removeElementAt(recordIndex);
            // recordsChanged is set so the midlet knows the records differ, and listener.reload
            // rebuilds the calling list.
            midlet.updateTitles();
            midlet.recordsChanged = true;
            listener.reload();
            Display.getDisplay(midlet).setCurrent(previous);
            return;
        } else if (c == midlet.deleteAllCommand) {
            Display.getDisplay(midlet).setCurrent(warningForm);
            return;
        } else if (c == midlet.yesCommand) {
            // Yes clears every vector, then returns to previous as Delete does, since no record
            // remains to show.
            midlet.days.removeAllElements();
            midlet.flags.removeAllElements();
            midlet.subjects.removeAllElements();
            midlet.rooms.removeAllElements();
            midlet.lessonTypes.removeAllElements();
            midlet.periods.removeAllElements();
            midlet.teachers.removeAllElements();
            midlet.comments.removeAllElements();
            midlet.updateTitles();
            midlet.recordsChanged = true;
            listener.reload();
            Display.getDisplay(midlet).setCurrent(previous);
            return;
        } else if (c == midlet.noCommand) {
            // No goes back to this detail form, not to previous.
            Display.getDisplay(midlet).setCurrent(this);
            return;
        }
    }
}
