/*
 * Lists the schedule records for one day (dayFilter) and one week (weekFilter). In today mode it
 * also marks the lesson running at midlet.hour:midlet.minute. reload() rebuilds the items together
 * with recordIndexes, which maps each list position to a record index. It sorts the items by their
 * start-time text and then prefixes each with its pair number. Selecting an item opens a
 * RecordDetailForm. A new entry appends a blank record to the midlet vectors and opens a
 * RecordForm, which calls reload() after saving.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

//MIDLET - ScheduleList
public final class ScheduleList extends List implements CommandListener
{
	midlet app;
	Displayable previousScreen;
	/**
	 * Holds string record indexes in the same order as the list items; "-1" marks the placeholder
	 * for a free slot.
	 */
	Vector recordIndexes;
    boolean todayOnly = false;
	
	int weekFilter;
	int dayFilter;
	
    //check whether the current time lies between parameters
    private boolean isTimeInRange(String start, String end)
    {
    	int h1, m1, h2, m2, h, m, currentTime, startTime, endTime;
    	h1 = midlet.hour;
    	m1 = midlet.minute;
    	try
    	{
    		// Times are "HH:MM": hours from characters 0-1 and minutes from character 3 on.
    		// Unparsable digits count as outside the range.
    		h2 = Integer.parseInt(start.substring(0, 2));
	    	m2 = Integer.parseInt(start.substring(3));
	    	h = Integer.parseInt(end.substring(0, 2));
	    	m = Integer.parseInt(end.substring(3));
    	}
    	catch(NumberFormatException e)
    	{
    		return false;
    	}
    	currentTime = h1*60 + m1;
    	startTime = h2*60 + m2;
    	endTime = h*60 + m;
    	// When start is not before end, the range wraps past midnight. For example, 23:30-00:15
    	// with the current time 00:05 gives 5 <= 15, so it is in range.
    	if(startTime < endTime)
    	{
    		if(startTime <= currentTime && currentTime <= endTime)
    			return true;
    	}
    	else
    	{
    		if(startTime <= currentTime || currentTime <= endTime)
    			return true;
    	}
    	return false;
    }

    private void appendRecord(int i)
    {
    	String pairName = midlet.subjects.elementAt(i).toString();
		// Subjects longer than 10 characters are cut to 10 characters and "...".
		if(pairName.length() > 10)
			pairName = pairName.substring(0, 10) + "...";
		// Periods are stored 1-based, so period 1 reads lessonTimes[0]. The label starts with the
		// start time, which reload() relies on for sorting and numbering.
		String label = midlet.lessonTimes[Integer.parseInt(midlet.periods.elementAt(i).toString()) - 1][0]
		               + ": " + pairName;
		String s = midlet.lessonTypes.elementAt(i).toString();
		boolean found = false;
		for(int j=0; j<midlet.lessonTypesList.size(); j++)
		{
			// lessonTypes holds the lesson type name; its position in lessonTypesList selects the
			// code in lessonTypeCodes, which indexes digitImages, with -1 meaning no digit.
			if(midlet.lessonTypesList.getString(j).compareTo(s) == 0)
			{
				found = true;
				if(!todayOnly || !isTimeInRange(midlet.lessonTimes[Integer.parseInt(midlet.periods.elementAt(i).toString()) - 1][0],
						midlet.lessonTimes[Integer.parseInt(midlet.periods.elementAt(i).toString()) - 1][1]))
				{
					int t = Integer.parseInt(midlet.lessonTypeCodes.elementAt(j).toString());
					if(t == -1) append(label, midlet.voidImage);
					else append(label, midlet.digitImages[t]);
				}
				else append(label, midlet.currentImage);
				break;
			}
		}
		// A lesson type not found in lessonTypesList gets the blank icon, or the current-lesson
		// icon in today mode.
		if(!found)
			if(!todayOnly || !isTimeInRange(midlet.lessonTimes[Integer.parseInt(midlet.periods.elementAt(i).toString()) - 1][0],
					midlet.lessonTimes[Integer.parseInt(midlet.periods.elementAt(i).toString()) - 1][1]))
				append(label, midlet.voidImage);
			else append(label, midlet.currentImage);
			
		// Added after the append so that positions in recordIndexes match list positions.
		recordIndexes.addElement(i+"");
    }
    
    private boolean hasPairLabel(int pairNumber)
    {
    	if(size() < 1) return false;
    	// pairNumber is a zero-based slot; a slot counts as taken if any item starts with its
    	// start time.
    	String label = midlet.lessonTimes[pairNumber][0];
    	for(int i=0; i<size(); i++)
    	{
    		if(getString(i).startsWith(label)) return true;
    	}
    	return false;
    }

    public final void reload()
    {
    	if(size() > 0)
		{
	        while (size() > 0)
	        	delete(0);
	        
	        recordIndexes = null;
		}
    	recordIndexes = new Vector();
    	
    	// A record is shown when its day equals dayFilter and weeks do not alternate, or its flag
    	// is 0 (both weeks), or its flag equals weekFilter.
    	if(midlet.days.size() > 0)
    	{
    		for(int i=0; i<midlet.days.size(); i++)
    		{
    			int d = Integer.parseInt(midlet.days.elementAt(i).toString());
    			if(d == dayFilter)
    				if(midlet.alternatingWeeks == 0 || Integer.parseInt(midlet.flags.elementAt(i).toString()) == 0
    						|| Integer.parseInt(midlet.flags.elementAt(i).toString()) == weekFilter)
    					appendRecord(i);
    		}
    	}
    	
    	if(todayOnly)
    	{
    		// Only the first running slot without a record gets a "---" placeholder, mapped to -1
    		// so that selecting it opens nothing.
    		for(int i=0; i<8; i++)
    		{
    			if(isTimeInRange(midlet.lessonTimes[i][0], midlet.lessonTimes[i][1]))
    			{
    				if(!hasPairLabel(i))
    				{
    					recordIndexes.addElement(-1+"");
    					append(midlet.lessonTimes[i][0] + ": ---", midlet.currentImage);
    					break;
    				}
    			}
    		}
    	}

    	// Items start with zero-padded start times, so text order is time order; for example,
    	// "08:30" sorts before "10:10". Each swap also swaps recordIndexes to keep the mapping.
    	if(size() > 1)
    	{
			//bubble sort (according to item text)
			for(int i=0; i<size()-1; i++)
				for(int j=i+1; j<size(); j++)
				{
					String s1 = getString(i); Image img1 = getImage(i);
					String s2 = getString(j); Image img2 = getImage(j);
					if(s1.compareTo(s2) > 0)
					{
						set(i, s2, img2); set(j, s1, img1);
						String t = recordIndexes.elementAt(i).toString();
						recordIndexes.setElementAt(recordIndexes.elementAt(j).toString(), i);
						recordIndexes.setElementAt(t, j);
					}
				}
    	}

    	//prefix items with the pair number
    	for(int i=0; i<size(); i++)
    	{
    		// Numbering runs after sorting and before any lookup needs the bare time prefix. For
    		// example, "10:10: Math" becomes "2. 10:10: Math" when lessonTimes[1][0] is "10:10".
    		String s = getString(i);
    		for(int j=0; j<8; j++)
    		{
    			String startTime = midlet.lessonTimes[j][0];
    			if(s.startsWith(startTime))
    			{
    				set(i, (j+1)+". "+getString(i), getImage(i));
    				break;
    			}
    		}
    		if(todayOnly)
    		{
    			// In today mode the current lesson's item, or the placeholder, is selected.
    			if(getImage(i) == midlet.currentImage)
    				setSelectedIndex(i, true);
    		}
    	}
    }
    
    private ScheduleList(boolean fullScheduleList, midlet app, Displayable previousScreen,
    		String title, int weekFilter, int dayFilter)
    {
		super(title, List.IMPLICIT);
		
		this.app = app;
		this.previousScreen = previousScreen;
		this.weekFilter = weekFilter;
		this.dayFilter = dayFilter;
		
		addCommand(midlet.backCommand); addCommand(midlet.newEntryCommand);
		
		// todayOnly must be set before reload(), which reads it.
		if(!fullScheduleList)
			todayOnly = true;
		
		reload(); 
    }
    
    //1st constructor: full schedule view
    public ScheduleList(midlet app, Displayable previousScreen,
    		String title, int weekFilter, int dayFilter)
    {
    	this(true, app, previousScreen, title, weekFilter, dayFilter);
    }
    
    //2nd constructor: today screen only
    public ScheduleList(midlet app, Displayable previousScreen,
    		String title, int weekFilter, int dayFilter, boolean todayView)
    {
    	this(false, app, previousScreen, title, weekFilter, dayFilter);
    }
    
    public final void show()
    {
		Display.getDisplay(app).setCurrent(this);
		setCommandListener(this);
	}

    public final void commandAction(Command c, Displayable d)
    {
        if (c == List.SELECT_COMMAND)
        {
        	int index = getSelectedIndex();

        	//create detail screen
        	if(Integer.parseInt(recordIndexes.elementAt(index).toString()) != -1)
        	{
        		RecordDetailForm detailForm;
        		detailForm = new RecordDetailForm(app, this, "Подробно", weekFilter, dayFilter,
        				Integer.parseInt(recordIndexes.elementAt(index).toString()), this);
        		detailForm.show();
        	}
        }
        else if(c == midlet.backCommand)
        {
			Display.getDisplay(app).setCurrent(previousScreen);
        }
        else if(c == midlet.newEntryCommand)
        {
    		// Appends one element to each of the eight vectors so that the new record's index is
    		// the same in all of them. The period stays empty until the form is saved.
    		midlet.days.addElement(dayFilter+"");
    		if(midlet.alternatingWeeks > 0)
    			midlet.flags.addElement(weekFilter+"");
    		else midlet.flags.addElement("0");
    		midlet.subjects.addElement(Defaults.lastSubject);
    		midlet.rooms.addElement(Defaults.lastRoom);
    		midlet.lessonTypes.addElement("");
    		midlet.periods.addElement("");
    		midlet.teachers.addElement("");
    		midlet.comments.addElement("");
    		
    		int recIndex = midlet.days.size()-1;
    		// The list items are not extended here. RecordForm's save reloads this list, which
    		// rebuilds recordIndexes, and its back command deletes the appended record.
    		recordIndexes.addElement(recIndex+"");
    		
    		//create editing screen
    		RecordForm form;
    		// The form gets this list's own previous screen, so leaving it goes back past this
    		// list.
    		form = new RecordForm(app, previousScreen, "Новая запись", weekFilter, dayFilter, recIndex, this);
			form.show();
        }
    }
}
