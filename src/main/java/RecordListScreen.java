/*
 * Edits a list of names copied from one of the midlet's lists: listType 0 stands for teachersList
 * and 1 for lessonTypesList, where each item also has a code in values. Add and edit share one
 * TextBox, and editMode tells save which one to do. Delete, move up and down, copy, sort, delete
 * all and image picking change the items, keep values in step and set modified. List edits reach
 * the midlet only through persist, which runs on Back from the list or on a choice in picker mode.
 * When the screen is built with a recordIndex, selecting an item writes its text into that
 * record's teacher or lesson type.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class RecordListScreen extends List implements CommandListener {

    midlet midlet;
    Displayable previous;
    StringItem warningItem;
    /**
     * 0 selects the teacher list and 1 the lesson type list; persist and the values bookkeeping
     * branch on it.
     */
    int listType;
    // 0 = browsing, 1 = adding a new entry, 2 = editing the selected entry
    int editMode;
    /**
     * Selection read when a command starts; save reads it again, so an add or edit applies to
     * whatever item is selected at save time.
     */
    int selectedIndex;
    /**
     * Record whose teacher or lesson type a picker-mode selection overwrites; it is set only by
     * the picker constructors.
     */
    int recordIndex;
    String title;
    /**
     * Set by any change to the items; persist does nothing while it is false.
     */
    boolean modified = false;
    TextBox editBox;
    Form warningForm;
    /**
     * True only for screens built with a recordIndex, which makes SELECT pick an item rather than
     * edit it.
     */
    boolean initialized;
    private ProgressScreen sortScreen;
    /**
     * Loaded from a resource in the constructor, then reused as a scratch slot for images during
     * moves and sorting.
     */
    Image icon;
    // Per-entry codes kept in step with the list items when listType == 1
    public Vector values;

    private String getTitleWithCount() {
        // With a title of "X" and five items this yields "X (5)", so the title is rebuilt after
        // each change in the item count.
        return title + " (" + size() + ")";
    }

    private void updateTitle() {
        setTitle(getTitleWithCount());
    }

    public RecordListScreen(midlet midlet, Displayable previous, String title, List items, int listType) {
        super(title, List.IMPLICIT);
        this.midlet = midlet;
        this.previous = previous;
        this.title = title;

        // Strings and images are copied item by item, so edits here leave the source list
        // untouched until persist.
        for (int i = 0; i < items.size(); i++) {
            append(items.getString(i), items.getImage(i));
        }

        this.listType = listType;
        addCommand(midlet.backCommand);
        addCommand(midlet.newEntryCommand);
        addCommand(midlet.editCommand);
        addCommand(midlet.deleteCommand);
        addCommand(midlet.upCommand);
        addCommand(midlet.downCommand);
        addCommand(midlet.copyCommand);
        addCommand(midlet.sortCommand);
        // Only lesson types get the image command, since only they carry codes in values.
        if (listType == 1) {
            addCommand(midlet.imageCommand);
        }
        addCommand(midlet.deleteAllCommand);

        // One editor serves both add and edit, and editMode tells save which one it is. Text is
        // limited to 256 chars, and any text is allowed.
        editBox = new TextBox("Новая запись", "", 256, TextField.ANY);
        editBox.addCommand(midlet.backCommand);
        editBox.addCommand(midlet.saveCommand);
        editBox.setCommandListener(this);

        warningForm = new Form("Предупреждение");
        warningForm.addCommand(midlet.noCommand);
        warningForm.addCommand(midlet.yesCommand);
        warningItem = new StringItem("", "Вы действительно хотите удалить все записи списка?");
        warningForm.append(warningItem);
        warningForm.setCommandListener(this);

        editMode = 0;
        initialized = false;

        try {
            // A failure to load leaves icon null and shows an alert over this screen.
            icon = Image.createImage("/void.png");
        } catch (IOException e) {
            new AlertDialog(midlet, this, "Ошибка").showMessage("Возникла непредвиденная ошибка загрузки ресурсов. Обратитесь к разработчику");
        }
    }

    private void setValues(Vector items) {
        // A new Vector is built so that moving or deleting codes here does not change the caller's
        // vector.
        values = new Vector();
        for (int i = 0; i < items.size(); i++) {
            values.addElement(items.elementAt(i));
        }
    }

    public RecordListScreen(midlet midlet, Displayable previous, String title, List items, int listType, Vector values) {
        this(midlet, previous, title, items, listType);
        setValues(values);
    }

    /**
     * Picker constructor. It preselects the item equal to the record's current teacher (type 0) or
     * lesson type (type 1); with no match, the default selection stays. initialized then makes SELECT
     * return the choice instead of opening the editor.
     */
    public RecordListScreen(midlet midlet, Displayable previous, String title, List items, int listType, int recordIndex) {
        this(midlet, previous, title, items, listType);

        this.recordIndex = recordIndex;

        if (listType == 0) {
            String selectedTeacher = midlet.teachers.elementAt(recordIndex).toString();
            for (int i = 0; i < size(); i++) {
                if (getString(i).equals(selectedTeacher)) {
                    setSelectedIndex(i, true);
                    break;
                }
            }
        } else if (listType == 1) {
            String selectedType = midlet.lessonTypes.elementAt(recordIndex).toString();
            for (int i = 0; i < size(); i++) {
                if (getString(i).equals(selectedType)) {
                    setSelectedIndex(i, true);
                    break;
                }
            }
        }
        initialized = true;
    }

    public RecordListScreen(midlet midlet, Displayable previous, String title, List items, int listType, int recordIndex, Vector values) {
        this(midlet, previous, title, items, listType, recordIndex);
        setValues(values);
    }

    public final void show() {
        // The title is refreshed first so that it shows the current item count.
        updateTitle();
        Display.getDisplay(midlet).setCurrent(this);
        setCommandListener(this);
    }

    private void persist(int type) {
        // An unmodified list returns at once, so opening and closing it leaves the midlet's lists
        // and change flags alone.
        if (!modified) {
            return;
        }
        switch (type) {
            case 0:
                // The midlet's list is emptied and refilled from this screen, and teachersChanged
                // tells the midlet that it differs.
                while (midlet.teachersList.size() > 0) {
                    midlet.teachersList.delete(0);
                }
                for (int i = 0; i < size(); i++) {
                    midlet.teachersList.append(getString(i), getImage(i));
                }
                midlet.teachersChanged = true;
                break;
            case 1:
                while (midlet.lessonTypesList.size() > 0) {
                    midlet.lessonTypesList.delete(0);
                    // One code is removed for each item removed and one added for each item
                    // appended, so lessonTypeCodes ends as a copy of values in the same order as
                    // lessonTypesList.
                    midlet.lessonTypeCodes.removeElementAt(0);
                }
                for (int i = 0; i < size(); i++) {
                    midlet.lessonTypesList.append(getString(i), getImage(i));
                    midlet.lessonTypeCodes.addElement(values.elementAt(i).toString());
                }
                midlet.lessonTypesChanged = true;
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == List.SELECT_COMMAND) {
            // Picker mode: store the chosen text at recordIndex, persist any list edits, and
            // leave.
            // With no items the index is -1, and an empty picker stores nothing.
            if (initialized && getSelectedIndex() > -1) {
                Vector targetArray = null;
                if (listType == 0) {
                    targetArray = midlet.teachers;
                    // The stored text is the item's string; the item's image is not kept in the
                    // record.
                    targetArray.setElementAt(getString(getSelectedIndex()), recordIndex);
                } else if (listType == 1) {
                    targetArray = midlet.lessonTypes;
                    targetArray.setElementAt(getString(getSelectedIndex()), recordIndex);
                }
                // Edits made to the list while picking are written back before leaving.
                persist(listType);
                Display.getDisplay(midlet).setCurrent(previous);
                return;
            }
            // Outside picker mode, SELECT opens the editor on the selected item just as Edit does.
            selectedIndex = getSelectedIndex();
            if (selectedIndex > -1) {
                editMode = 2;
                editBox.setString(getString(selectedIndex));
                Display.getDisplay(midlet).setCurrent(editBox);
                return;
            }
        } else if (c == midlet.backCommand) {
            // The list and editBox share backCommand, so editMode tells them apart: from the list,
            // Back persists and leaves; from the editor, it returns to the list without saving.
            if (editMode == 0) {
                persist(listType);
                Display.getDisplay(midlet).setCurrent(previous);
                return;
            }
            editMode = 0;
            Display.getDisplay(midlet).setCurrent(this);
            return;
        } else if (c == midlet.newEntryCommand) {
            // The editor starts empty; where the new item goes is decided at save.
            selectedIndex = getSelectedIndex();
            editMode = 1;
            editBox.setString("");
            Display.getDisplay(midlet).setCurrent(editBox);
            return;
        } else if (c == midlet.editCommand) {
            selectedIndex = getSelectedIndex();
            if (selectedIndex > -1) {
                editMode = 2;
                editBox.setString(getString(selectedIndex));
                Display.getDisplay(midlet).setCurrent(editBox);
                return;
            }
        } else if (c == midlet.saveCommand) {
            // normalizeName receives the trimmed text, and an empty result keeps the editor open
            // behind an alert.
            String text = midlet.normalizeName(editBox.getString().trim());
            if (text.length() < 1) {
                new AlertDialog(midlet, editBox, "Предупреждение").showMessage("Значение поля не может быть пустым!");
                return;
            }
            selectedIndex = getSelectedIndex();
            if (editMode == 1) {
                // With no selection the item goes to the end; otherwise it is inserted before the
                // selected one, so with item 2 selected the new item takes index 2 and the old one
                // moves to 3.
                if (selectedIndex < 0) {
                    append(text, null);
                    if (listType == 1) {
                        // A new lesson type gets code -1, the same code DigitPickerCanvas stores
                        // when an image is cleared.
                        values.addElement("-1");
                    }
                } else {
                    insert(selectedIndex, text, null);
                    if (listType == 1) {
                        values.insertElementAt("-1", selectedIndex);
                    }
                }
                updateTitle();
                modified = true;
            } else if (editMode == 2) {
                set(selectedIndex, text, getImage(selectedIndex));
                modified = true;
            }
            editMode = 0;
            Display.getDisplay(midlet).setCurrent(this);
            return;
        } else if (c == midlet.deleteCommand) {
            if (size() > 0) {
                selectedIndex = getSelectedIndex();
                if (selectedIndex > -1) {
                    delete(selectedIndex);
                    if (listType == 1) {
                        // The code at the same index is removed too, keeping values aligned with
                        // the items.
                        values.removeElementAt(selectedIndex);
                    }
                    modified = true;
                    // After the last item is deleted, an alert reports that the list is empty.
                    if (size() < 1) {
                        AlertDialog dialog = new AlertDialog(midlet, this, "Предупреждение");
                        dialog.showMessage("Список пуст");
                    }
                    updateTitle();
                    return;
                }
            }
        } else if (c == midlet.upCommand) {
            if (size() > 1) {
                selectedIndex = getSelectedIndex();
                // Index 0 has nowhere to go; otherwise the item is deleted and reinserted one
                // place up, for example from 3 to 2, with its code moved the same way and the
                // selection following it.
                if (selectedIndex > 0) {
                    String text = getString(selectedIndex);
                    icon = getImage(selectedIndex);
                    delete(selectedIndex);
                    insert(selectedIndex - 1, text, icon);
                    if (listType == 1) {
                        int value = Integer.parseInt(values.elementAt(selectedIndex).toString());
                        values.removeElementAt(selectedIndex);
                        values.insertElementAt("" + value, selectedIndex - 1);
                    }
                    setSelectedIndex(selectedIndex - 1, true);
                    modified = true;
                    return;
                }
            }
        } else if (c == midlet.downCommand) {
            if (size() > 1) {
                selectedIndex = getSelectedIndex();
                // The last item cannot move down.
                if (selectedIndex < size() - 1) {
                    String text = getString(selectedIndex);
                    icon = getImage(selectedIndex);
                    int value = -1;
                    if (listType == 1) {
                        value = Integer.parseInt(values.elementAt(selectedIndex).toString());
                    }
                    delete(selectedIndex);
                    if (listType == 1) {
                        values.removeElementAt(selectedIndex);
                    }
                    // After the delete the list is one shorter, so an item that was second to last
                    // now belongs at the end. With five items and index 3 selected, four remain
                    // and 3 == 3, so the item is appended at index 4; from index 1 it would be
                    // inserted at 2.
                    if (selectedIndex == size() - 1) {
                        append(text, icon);
                        if (listType == 1) {
                            values.addElement("" + value);
                        }
                        setSelectedIndex(size() - 1, true);
                    } else {
                        insert(selectedIndex + 1, text, icon);
                        if (listType == 1) {
                            values.insertElementAt("" + value, selectedIndex + 1);
                        }
                        setSelectedIndex(selectedIndex + 1, true);
                    }
                    modified = true;
                    return;
                }
            }
        } else if (c == midlet.deleteAllCommand) {
            Display.getDisplay(midlet).setCurrent(warningForm);
            return;
        } else if (c == midlet.yesCommand) {
            // Items and codes are removed from the front together; modified is set so that Back
            // persists the empty list.
            while (size() > 0) {
                delete(0);
                if (listType == 1) {
                    values.removeElementAt(0);
                }
            }
            updateTitle();
            modified = true;
            Display.getDisplay(midlet).setCurrent(this);
            return;
        } else if (c == midlet.noCommand) {
            Display.getDisplay(midlet).setCurrent(this);
            return;
        } else if (c == midlet.copyCommand) {
            if (size() > 0) {
                selectedIndex = getSelectedIndex();
                // The copy is inserted at the selected index, pushing the original down by one,
                // and its code is duplicated the same way.
                insert(selectedIndex, getString(selectedIndex), getImage(selectedIndex));
                if (listType == 1) {
                    int value = Integer.parseInt(values.elementAt(selectedIndex).toString());
                    values.insertElementAt("" + value, selectedIndex);
                }
                updateTitle();
                modified = true;
                return;
            }
        } else if (c == midlet.sortCommand) {
            if (size() > 1) {
                // The progress screen is shown while the sort runs in this same call, and it is
                // dismissed with goBack afterwards.
                sortScreen = new ProgressScreen(midlet, this, "Сортировка...", 1, size() - 1);
                Display.getDisplay(midlet).setCurrent(sortScreen);
                for (int i = 0; i < size() - 1; i++) {
                    sortScreen.setProgress(i);
                    for (int j = i + 1; j < size(); j++) {
                        // Each position i is compared with every later j and swapped whenever its
                        // string is greater by String.compareTo, which orders by character code;
                        // images and codes are swapped along with the text. For "b", "a", "c", i=0
                        // swaps with j=1 to give "a", "b", "c".
                        if (getString(i).compareTo(getString(j)) > 0) {
                            String text = getString(i);
                            icon = getImage(i);
                            set(i, getString(j), getImage(j));
                            set(j, text, icon);
                            if (listType == 1) {
                                int value1 = Integer.parseInt(values.elementAt(i).toString());
                                int value2 = Integer.parseInt(values.elementAt(j).toString());
                                values.setElementAt("" + value2, i);
                                values.setElementAt("" + value1, j);
                            }
                        }
                    }
                }
                modified = true;
                sortScreen.goBack();
                return;
            }
        } else if (c == midlet.imageCommand) {
            if (size() > 0) {
                selectedIndex = getSelectedIndex();
                // This screen is both the screen to return to and the list the canvas writes into;
                // modified is set now because the canvas changes the item and its code directly.
                DigitPickerCanvas canvas = new DigitPickerCanvas(midlet, this, this, selectedIndex);
                Display.getDisplay(midlet).setCurrent(canvas);
                modified = true;
                return;
            }
        }
    }
}
