/*
 * Shows a form for editing one schedule record, which is stored at recordIndex across the parallel
 * vectors of midlet. The private constructor fills the fields from that record, or from the last
 * saved Defaults when a field is empty. The three public constructors differ only in what they tie
 * to the form: a ScheduleList to reload, a new-record flag, or a RecordDetailForm to refresh.
 * show() must be called to install the command listener. Save runs validate() and then save(),
 * which writes the record back and may merge it into a matching record. A second TextBox for the
 * comment shares the same back and save commands, and editingComment tells which screen issued
 * them.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

//MIDLET - RecordForm
public final class RecordForm extends Form implements CommandListener
{
	midlet app;
	Displayable previousScreen;
	
	int weekType;	//0 - each, 1 - first, 2 - second
	int dayOfWeek;	//day number 1..7
    int recordIndex;

	private TextField pairNumberField;
	private TextField nameField;
	private TextField roomField;
	private ChoiceGroup dayChoice;
	private ChoiceGroup weekChoice;

    boolean newRecord = false;
	TextBox commentBox;
	int editingComment;

    ScheduleList callback = null;
    RecordDetailForm details = null;
	
	int pairNumber;
	String pairName;
	String room;
	String dayName;
	boolean firstWeek;
	boolean secondWeek;
	
	private RecordForm(midlet app, Displayable previousScreen, String title,
			int weekType, int dayOfWeek, int recordIndex)
	{
		super(title);
		
		this.app = app;
		this.previousScreen = previousScreen;
		this.weekType = weekType;
		this.dayOfWeek = dayOfWeek;
		this.recordIndex = recordIndex;
		
		String s;

		// The numeric field holds at most one digit and starts from the last saved pair number;
		// constructor 3 overwrites it with the stored period.
		pairNumberField = new TextField(midlet.lessonLabel, Defaults.lastPeriod, 1, TextField.NUMERIC);
		// Each record lives at the same index in the parallel vectors of midlet (days, flags,
		// subjects, rooms, lessonTypes, periods, teachers, comments), so recordIndex must be valid in
		// all of them.
		s = midlet.subjects.elementAt(recordIndex).toString();
		// An empty stored subject falls back to the subject saved last, so a fresh record starts
		// from the previous entry.
		if(s.length() < 1) s = Defaults.lastSubject;
		nameField = new TextField(Labels.fieldLabels[0], s, 24, TextField.ANY);
		s = midlet.rooms.elementAt(recordIndex).toString();
		if(s.length() < 1) s = Defaults.lastRoom;
		roomField = new TextField(Labels.fieldLabels[1], s, 8, TextField.ANY);
		// selected is a position in dayChoice, not a day number, because only working days are
		// listed. For example, if day 1 is not a working day and dayOfWeek is 3, day 3 is listed
		// at position 1.
		int selected = -1;
		int count = 0;

		dayChoice = new ChoiceGroup("День недели", ChoiceGroup.EXCLUSIVE);
		for(int i=0; i<7; i++)
			if(midlet.workDays[i] > 0)
			{
				dayChoice.append(Labels.weekdayNames[i], null);
				if(dayOfWeek == (i+1)) selected = count;
                count++;
			}
		// When dayOfWeek is not a working day, no position is selected explicitly.
		if(selected > -1) dayChoice.setSelectedIndex(selected, true);
		weekChoice = new ChoiceGroup("Номер недели", ChoiceGroup.MULTIPLE, Labels.weekTitles, null);
		
		append(pairNumberField); append(nameField); append(roomField); append(dayChoice);
		if(midlet.alternatingWeeks > 0)
		{
			// A flag of "1" ticks only the first week and "2" only the second; any other value
			// ticks both.
			selected = Integer.parseInt(midlet.flags.elementAt(recordIndex).toString());
			append(weekChoice);
			if(selected == 1)
			{
				weekChoice.setSelectedIndex(0, true);
				weekChoice.setSelectedIndex(1, false);
			}
			else if(selected == 2)
			{
				weekChoice.setSelectedIndex(0, false);
				weekChoice.setSelectedIndex(1, true);
			}
			else
			{
				weekChoice.setSelectedIndex(0, true);
				weekChoice.setSelectedIndex(1, true);
			}
		}
		addCommand(midlet.backCommand); addCommand(midlet.saveCommand);
		if(midlet.showLessonType > 0) addCommand(midlet.typeCommand);
		if(midlet.showTeacher > 0) addCommand(midlet.teacherCommand);
		if(midlet.showComment > 0) addCommand(midlet.commentCommand);
		
		// The comment box holds up to 256 characters and reports to this same listener, so
		// commandAction uses editingComment to tell its commands from the form's.
		commentBox = new TextBox("Комментарий", "", 256, TextField.ANY);
		commentBox.addCommand(midlet.backCommand); commentBox.addCommand(midlet.saveCommand);
		commentBox.setCommandListener(this);
		editingComment = 0;
	}
	
	//constructor 1: the ScheduleList is reloaded after saving
	public RecordForm(midlet app, Displayable previousScreen, String title,
			int weekType, int dayOfWeek, int recordIndex, ScheduleList callback)
	{
		this(app, previousScreen, title, weekType, dayOfWeek, recordIndex);
		this.callback = callback;
	}
	
	//constructor 2
	public RecordForm(midlet app, Displayable previousScreen, String title,
			int weekType, int dayOfWeek, int recordIndex, boolean newRecordFlag)
	{
		this(app, previousScreen, title, weekType, dayOfWeek, recordIndex);
		newRecord = newRecordFlag;
	}
	
	//constructor 3
	public RecordForm(midlet app, Displayable previousScreen, String title,
			int weekType, int dayOfWeek, int recordIndex, RecordDetailForm details)
	{
		this(app, previousScreen, title, weekType, dayOfWeek, recordIndex);
		this.details = details;
		pairNumberField.setString(midlet.periods.elementAt(recordIndex).toString());
		nameField.setString(midlet.subjects.elementAt(recordIndex).toString());
		roomField.setString(midlet.rooms.elementAt(recordIndex).toString());
	}
	
	public final void show()
    {
		Display.getDisplay(app).setCurrent(this);
		setCommandListener(this);
	}

    private boolean validate()
    {
    	if(pairNumberField.getString().trim().length() < 1)
    	{
    		new AlertDialog(app, this, "Ошибка").showMessage("Номер пары не м.б. пустым!");
    		return false;
    	}
    	// The form's own field values are checked first, and the 1..8 range matches the eight
    	// lesson-time slots used by ScheduleList.
    	pairNumber = Integer.parseInt(pairNumberField.getString());
    	if(pairNumber < 1 || pairNumber > 8)
    	{
    		new AlertDialog(app, this, "Ошибка").showMessage("Номер пары д.б. от 1 до 8!");
    		return false;
    	}
    	pairName = nameField.getString().trim();
    	if(pairName.length() < 1)
    	{
    		new AlertDialog(app, this, "Ошибка").showMessage("Название пары не м.б. пустым!");
    		return false;
    	}
    	room = roomField.getString().trim();
    	if(room.length() < 1)
    	{
    		new AlertDialog(app, this, "Ошибка").showMessage("Аудитория не м.б. пустой!");
    		return false;
    	}
    	// Both ticked gives weekType 0. Without alternating weeks, firstWeek and secondWeek are
    	// not read here, and save() ignores them through its alternatingWeeks < 1 check.
    	if(midlet.alternatingWeeks > 0)
    	{
	    	firstWeek = weekChoice.isSelected(0); secondWeek = weekChoice.isSelected(1);
	    	if(!firstWeek && !secondWeek)
	    	{
	    		new AlertDialog(app, this, "Ошибка").showMessage("Выберите 1 и/или 2 нед.!");
	    		return false;
	    	}
	    	if(firstWeek && !secondWeek) weekType = 1;
	    	else if(!firstWeek && secondWeek) weekType = 2;
	    	else weekType = 0;
    	}
    	else weekType = 0;
    	// The day is recovered by name because list positions skip non-working days;
    	// weekdayNames[i-1] belongs to day number i.
    	dayName = dayChoice.getString(dayChoice.getSelectedIndex());
    	// If no name matches, dayOfWeek keeps its previous value.
    	for(int i=1; i<8; i++)
    		if(dayName.equals(Labels.weekdayNames[i-1]))
    		{
    			dayOfWeek = i;
    			break;
    		}
    	
    	return true;
    }
    
    /**
     * Removes the entry from all eight vectors so they stay aligned; every record after it moves
     * down by one index.
     */
    public final void delete(int record)
    {
    	midlet.days.removeElementAt(record);
		midlet.flags.removeElementAt(record);
		midlet.subjects.removeElementAt(record);
		midlet.rooms.removeElementAt(record);
		midlet.lessonTypes.removeElementAt(record);
		midlet.periods.removeElementAt(record);
		midlet.teachers.removeElementAt(record);
		midlet.comments.removeElementAt(record);
		midlet.recordsChanged = true;
    }
    
    private void save()
    {
    	//check whether a record merge is required
    	for(int i=0; i<midlet.days.size(); i++)
    	{
	    	// A match is another record on the same day and pair number whose weeks overlap the
	    	// chosen ones. The edited record is then deleted and the match is overwritten instead.
	    	// The match keeps its own lesson type, teacher and comment, since only day, flags,
	    	// subject, room and period are written below.
	    	if(i == recordIndex) continue;
    		//check for the same day and period number
    		if(!midlet.days.elementAt(i).toString().equals(dayOfWeek+""))
    			continue;
    		if(Integer.parseInt(midlet.periods.elementAt(i).toString()) != pairNumber)
    			continue;
    		String flag = midlet.flags.elementAt(i).toString();
    		// && binds tighter than ||, so this reads: no alternating weeks, or the match covers
    		// week 1 and week 1 is chosen, or it covers week 2 and week 2 is chosen.
    		if(midlet.alternatingWeeks < 1 || (flag.equals("1") || flag.equals("0")) && firstWeek
    				|| (flag.equals("2") || flag.equals("0")) && secondWeek)
    		{
    			//the matched record moves down by one when an earlier record is deleted
    			int target = i > recordIndex ? i - 1 : i;
    	    	delete(recordIndex);
    	    	recordIndex = target;
    	    	break;
    		}
    	}
    	
    	midlet.days.setElementAt(dayOfWeek+"", recordIndex);
    	if(midlet.alternatingWeeks < 1 || firstWeek && secondWeek) midlet.flags.setElementAt("0", recordIndex);
    	else if(firstWeek) midlet.flags.setElementAt("1", recordIndex);
    	else if(secondWeek) midlet.flags.setElementAt("2", recordIndex);
        // The Defaults values seed the next new record, as in the constructor and in
        // ScheduleList's new entry.
        midlet.subjects.setElementAt(pairName, recordIndex); Defaults.lastSubject = pairName;
        midlet.rooms.setElementAt(room, recordIndex); Defaults.lastRoom = room;
        midlet.periods.setElementAt(pairNumber+"", recordIndex); Defaults.lastPeriod = pairNumber+"";
        midlet.recordsChanged = true;
        
        //update the parent screens if necessary
        if(callback != null) callback.reload();
        // The details screen gets the index after a possible merge, plus the validated week and
        // day, before it redraws.
        if(details != null)
        {
        	details.recordIndex = this.recordIndex;
        	details.weekType = this.weekType;
        	details.dayOfWeek = this.dayOfWeek;
        	details.refresh();
        }
    }

    public final void commandAction(Command c, Displayable d)
    {
    	if(c == midlet.backCommand)
    	{
    		//editing current record
			if(editingComment == 0)
			{
				// A form opened with a callback or the newRecord flag edits a record that was just
				// appended, so leaving it unsaved removes that record.
				if(callback != null || newRecord)
					delete(recordIndex);
				Display.getDisplay(app).setCurrent(previousScreen);
			}
			else
			{
				// Back from the comment box discards the typed text and returns to the form.
				editingComment = 0;
				Display.getDisplay(app).setCurrent(this);
			}
    	}
    	else if(c == midlet.saveCommand)
    	{
			if(editingComment == 0)	// editing current record
			{
				if(!validate())
					return;
				save();
				app.updateTitles();
				Display.getDisplay(app).setCurrent(previousScreen);
			}
			else
			{
				// The comment is written at once, whether or not the form is saved later.
				midlet.comments.setElementAt(commentBox.getString().trim(), recordIndex);
				editingComment = 0;
				midlet.recordsChanged = true;
				Display.getDisplay(app).setCurrent(this);
			}
    	}
    	else if(c == midlet.typeCommand)
    	{
    		RecordListScreen screen;
    		// Opens a list screen over the lesson types for this record, with this form as the
    		// screen to return to.
    		screen = new RecordListScreen(app, this, "Типы занятий", midlet.lessonTypesList,
    				1, recordIndex, midlet.lessonTypeCodes);
    		screen.show();
    	}
    	else if(c == midlet.teacherCommand)
    	{
    		RecordListScreen screen = new RecordListScreen(app, this, "Преподаватели",
    				midlet.teachersList, 0, recordIndex);
    		screen.show();
    	}
    	else if(c == midlet.commentCommand)
    	{
    		editingComment = 1;
    		// The box is loaded from the stored comment each time, so text discarded earlier does
    		// not reappear.
    		commentBox.setString(midlet.comments.elementAt(recordIndex).toString());
    		Display.getDisplay(app).setCurrent(commentBox);
    	}
    }
}
