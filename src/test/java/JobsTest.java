/*
 * Drives each job of the program end to end through its screens under the Phone runner, which
 * gives every test fresh classes and a fresh user.home, so static state such as midlet.days starts
 * empty. The helpers at the top build the shared steps: everyDay starts with all days working,
 * newEntry and addTo save through forms, and openDay walks the day list to today's lessons. Tests
 * then assert on the screen on show, on list items and on the midlet's static vectors. Tests that
 * call Phone.nextStart finish on a later start that reads the file stores the first start wrote.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.junit.runner.RunWith;

/** One test for each job of the program, driven through its screens. */
@RunWith(Phone.class)
public class JobsTest {

    /** A first start with every day working, so that today and tomorrow open on any date. */
    static midlet everyDay() throws Exception {
        // Memory stores mean nothing from earlier runs is read. Filling workDays with 1 marks
        // every day working, and refreshDayList is called after the change so the menus opened
        // next see it.
        midlet app = Phone.start(false);
        Arrays.fill(midlet.workDays, 1);
        midlet.refreshDayList();
        return app;
    }

    /** Saves a new entry from the main menu for today and the current week. */
    static void newEntry(String period, String subject, String room) throws Throwable {
        // Main menu entry 3 opens the new-entry form. Fields 0, 1 and 2 take period, subject and
        // room, and the other fields keep their defaults, which give today and the current week,
        // as newEntrySavesAndBackDropsIt asserts.
        Phone.menu(3);
        Phone.type(0, period);
        Phone.type(1, subject);
        Phone.type(2, room);
        Phone.press("Сохранить");
    }

    /** Adds name to the list opened by the main menu's entry, and goes back. */
    static void addTo(int entry, String name) throws Throwable {
        // Phone.type writes into field 0, or into the whole box if the screen is a text box.
        // Saving returns to the list, and 'Назад' returns from there to the main menu.
        Phone.menu(entry);
        Phone.press("Новая запись");
        Phone.type(0, name);
        Phone.press("Сохранить");
        Phone.press("Назад");
    }

    /** Opens today's weekday for this week through the day list. */
    static void openDay() throws Throwable {
        // weekdayNames is indexed Monday-first to match today(). The week list is picked at
        // weekNumber - 1 because week numbers start at 1.
        Phone.menu(2);
        Phone.pick(Labels.weekdayNames[today() - 1]);
        Phone.pick(midlet.weekNumber - 1);
    }

    /**
     * Returns the text of the StringItem at position item of the form on show. The cast fails if
     * that item is not a StringItem.
     */
    static String text(int item) throws Exception {
        return ((StringItem) ((Form) Phone.screen()).get(item)).getText();
    }

    /**
     * Maps Calendar's Sunday-first DAY_OF_WEEK to Monday-first 1..7. Monday, 2, becomes 1, and
     * Sunday, 1, becomes 0 and then 7.
     */
    static int today() {
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        return weekday == 0 ? 7 : weekday;
    }

    @Test
    public void startShowsTheMenuTitledWithTheDate() throws Throwable {
        Phone.start(false);
        assertSame(midlet.mainList, Phone.screen());
        assertEquals(14, Phone.items().size());
        assertEquals(Arrays.asList(Labels.menuTitles), Phone.items());
        String title = midlet.mainList.getTitle();
        // The title starts with today's date as dd.MM.yy and the weekday title. It ends with the
        // week number, then 1 or 2 in brackets, then the week suffix, for example ',3[1]н.'.
        assertTrue(title, title.startsWith(new SimpleDateFormat("dd.MM.yy").format(new Date()) + ","
                + Labels.weekdayTitles[today() - 1] + ","));
        assertTrue(title, title.matches(".*,\\d+\\[[12]\\]н\\."));
    }

    @Test
    public void todayListsAndMarksTheLessonRunningNow() throws Throwable {
        everyDay();
        // Lesson 1 runs from a minute ago to a minute from now; the times of the others are never
        // current
        Calendar now = Calendar.getInstance();
        // Clamping to 1..1438 keeps minute - 1 and minute + 1 within one day. At 00:00, minute
        // becomes 1, giving 00:00 to 00:02. At 23:59, it becomes 1438, giving 23:57 to 23:59.
        int minute = Math.min(Math.max(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE), 1), 1438);
        String start = String.format("%02d:%02d", (minute - 1) / 60, (minute - 1) % 60);
        midlet.lessonTimes[0] = new String[] {start, String.format("%02d:%02d", (minute + 1) / 60, (minute + 1) % 60)};
        for (int i = 1; i < 8; i++) {
            midlet.lessonTimes[i] = new String[] {"--:--", "--:--"};
        }
        newEntry("1", "Физика", "101");
        newEntry("2", "Химия", "102");
        Phone.menu(0);
        List list = (List) Phone.screen();
        assertEquals(Labels.menuTitles[0], list.getTitle());
        // Items read 'period. start: subject'. Period 2, with unknown times, comes first here. The
        // running lesson at index 1 carries currentImage and is the one selected.
        assertEquals(Arrays.asList("2. --:--: Химия", "1. " + start + ": Физика"), Phone.items());
        assertSame(midlet.currentImage, list.getImage(1));
        assertEquals(1, list.getSelectedIndex());
    }

    @Test
    public void tomorrowListsTheNextDay() throws Throwable {
        everyDay();
        newEntry("1", "Сегодня", "101");
        Phone.menu(3);
        Phone.type(1, "Завтра");
        // Choice group 3 is the weekday as a zero-based index, so today() % 7 selects tomorrow:
        // Sunday, 7, gives 0, which is Monday. Group 4 ticks both weeks, so the entry shows
        // whatever the parity.
        Phone.choose(3, today() % 7);
        Phone.tick(4, true, true);
        Phone.press("Сохранить");
        Phone.menu(1);
        assertEquals(Labels.menuTitles[1], Phone.screen().getTitle());
        // Period 1 keeps its default start of 08:30, because lessonTimes is untouched after a
        // memory start.
        assertEquals(Arrays.asList("1. 08:30: Завтра"), Phone.items());
    }

    @Test
    public void byDayLeadsThroughDayAndWeekAndBackOut() throws Throwable {
        everyDay();
        newEntry("2", "Физика", "101");
        String day = Labels.weekdayNames[today() - 1];
        Phone.menu(2);
        assertEquals(Arrays.asList(Labels.weekdayNames), Phone.items());
        Phone.pick(day);
        // Picking a day leads to the week list. 'Назад' there returns to the day list, and from
        // the detail two presses reach the main menu.
        assertEquals(Arrays.asList(Labels.weekTitles), Phone.items());
        Phone.press("Назад");
        assertEquals(Arrays.asList(Labels.weekdayNames), Phone.items());
        Phone.pick(day);
        Phone.pick(midlet.weekNumber - 1);
        assertEquals(day + ", " + midlet.weekNumber + " нед.", Phone.screen().getTitle());
        assertEquals(Arrays.asList("2. 10:15: Физика"), Phone.items());
        Phone.pick(0);
        assertTrue(Phone.screen() instanceof RecordDetailForm);
        Phone.press("Назад");
        Phone.press("Назад");
        assertSame(midlet.mainList, Phone.screen());
    }

    @Test
    public void detailShowsTheLesson() throws Throwable {
        everyDay();
        newEntry("1", "Физика", "101");
        openDay();
        Phone.pick(0);
        assertEquals("Подробно", Phone.screen().getTitle());
        // With default options the detail has 6 items: subject, room, and the start and end of the
        // period come first. Items from 4 on depend on the display options, as shown() collects
        // them.
        assertEquals(6, ((Form) Phone.screen()).size());
        assertEquals("Физика", text(0));
        assertEquals("101", text(1));
        assertEquals("08:30", text(2));
        assertEquals("10:00", text(3));
    }

    @Test
    public void newEntrySavesAndBackDropsIt() throws Throwable {
        everyDay();
        Phone.menu(3);
        assertEquals("Новая запись", Phone.screen().getTitle());
        Phone.press("Назад");
        // Leaving the new-entry form with 'Назад' stores nothing.
        assertEquals(0, midlet.days.size());
        newEntry("4", "Физика", "101");
        assertSame(midlet.mainList, Phone.screen());
        Phone.menu(0);
        // This second entry is made from today's list and fills only period and subject. Its room
        // comes out as 101, the room saved just before.
        Phone.press("Новая запись");
        Phone.type(0, "5");
        Phone.type(1, "Химия");
        Phone.press("Сохранить");
        assertEquals(Arrays.asList(today() + "", today() + ""), midlet.days);
        assertEquals(Arrays.asList("Физика", "Химия"), midlet.subjects);
        assertEquals(Arrays.asList("4", "5"), midlet.periods);
        assertEquals(Arrays.asList("101", "101"), midlet.rooms);
    }

    @Test
    public void editUpdatesTheDetail() throws Throwable {
        everyDay();
        newEntry("1", "Физика", "101");
        openDay();
        Phone.pick(0);
        Phone.press("Изменить");
        Phone.type(1, "Химия");
        Phone.press("Сохранить");
        // Saving the edit returns to the detail with the new subject. The single record is changed
        // in place, not added.
        assertTrue(Phone.screen() instanceof RecordDetailForm);
        assertEquals("Химия", text(0));
        assertEquals(Arrays.asList("Химия"), midlet.subjects);
    }

    @Test
    public void editorPicksTypeAndTeacherAndTakesAComment() throws Throwable {
        everyDay();
        // showTeacher is 1 and a teacher is listed, so the editor offers 'Преподаватель'. Each
        // command opens a screen whose pick or typed text goes back to the editor. The first
        // 'Сохранить' saves the comment and the second saves the entry.
        midlet.showTeacher = 1;
        midlet.teachersList.append("Иванов", null);
        Phone.menu(3);
        Phone.press("Тип занятия");
        Phone.pick("Практика");
        Phone.press("Преподаватель");
        Phone.pick("Иванов");
        Phone.press("Комментарий");
        Phone.type(0, "зачёт");
        Phone.press("Сохранить");
        Phone.press("Сохранить");
        assertEquals(Arrays.asList("Практика"), midlet.lessonTypes);
        assertEquals(Arrays.asList("Иванов"), midlet.teachers);
        assertEquals(Arrays.asList("зачёт"), midlet.comments);
    }

    @Test
    public void detailDeletesOneThenAll() throws Throwable {
        everyDay();
        newEntry("1", "Физика", "101");
        newEntry("2", "Химия", "102");
        newEntry("3", "Биология", "103");
        openDay();
        Phone.pick(0);
        // 'Удалить' removes the record shown and returns to the day's list with the rest. 'Удалить
        // все' asks first, and 'Да' empties the day, subject and comment vectors.
        Phone.press("Удалить");
        assertEquals(Arrays.asList("2. 10:15: Химия", "3. 12:00: Биология"), Phone.items());
        assertEquals(Arrays.asList("Химия", "Биология"), midlet.subjects);
        Phone.pick(0);
        Phone.press("Удалить все");
        assertEquals("Предупреждение", Phone.screen().getTitle());
        Phone.press("Да");
        assertEquals(0, midlet.days.size() + midlet.subjects.size() + midlet.comments.size());
    }

    @Test
    public void startDateSetsTheWeek() throws Throwable {
        Phone.start(false);
        Calendar now = Calendar.getInstance();
        Phone.menu(4);
        // Setting the start to today's day and zero-based month makes this week the first. The
        // title therefore ends in ',1[1]н.': week 1, parity 1.
        Phone.type(0, "" + now.get(Calendar.DATE));
        Phone.choose(1, now.get(Calendar.MONTH));
        Phone.press("Сохранить");
        assertSame(midlet.mainList, Phone.screen());
        assertEquals(now.get(Calendar.DATE), midlet.startDay);
        assertTrue(midlet.mainList.getTitle(), midlet.mainList.getTitle().endsWith(",1[1]н."));
    }

    @Test
    public void lessonTimesAreSaved() throws Throwable {
        Phone.start(false);
        Phone.menu(5);
        // Field 0 is the start of entry 1. 08:05 is still before that entry's end of 10:00, so the
        // order checks in LessonTimesEditor pass and the value is stored zero-padded.
        Phone.time(0, 8, 5);
        Phone.press("Сохранить");
        assertSame(midlet.mainList, Phone.screen());
        assertEquals("08:05", midlet.lessonTimes[0][0]);
        assertEquals("10:00", midlet.lessonTimes[0][1]);
    }

    @Test
    public void workingDaysAndAlternatingWeeksShapeTheDayList() throws Throwable {
        Phone.start(false);
        Phone.menu(6);
        // Group 0 has eight entries. Ticking only the first five leaves five days in the day list,
        // and the screen opened from that list is titled with the day's name alone.
        Phone.tick(0, true, true, true, true, true, false, false, false);
        Phone.press("Сохранить");
        Phone.menu(2);
        assertEquals(Arrays.asList(Labels.weekdayNames).subList(0, 5), Phone.items());
        Phone.pick(0);
        assertEquals(Labels.weekdayNames[0], Phone.screen().getTitle());
        Phone.press("Назад");
        Phone.menu(3);
        assertEquals(4, ((Form) Phone.screen()).size());
        Phone.press("Назад");
        Phone.menu(6);
        // Selecting the eighth entry of the same group adds one item to the new-entry form, taking
        // it from 4 items to 5.
        Phone.choose(0, 7);
        Phone.press("Сохранить");
        Phone.menu(3);
        assertEquals(5, ((Form) Phone.screen()).size());
    }

    @Test
    public void lessonTypesListAddsInStepWithCodes() throws Throwable {
        Phone.start(false);
        Phone.menu(7);
        // The title counts the list's entries, 3 at first.
        assertEquals(Labels.menuTitles[7] + " (3)", Phone.screen().getTitle());
        Phone.press("Назад");
        addTo(7, "сЕМИНАР");
        assertSame(midlet.mainList, Phone.screen());
        // The new name is raised to an initial capital and goes to the top with code -1. The codes
        // of the three default entries, 0 to 2, move down with their names.
        assertEquals("Семинар", midlet.lessonTypesList.getString(0));
        assertEquals(4, midlet.lessonTypesList.size());
        assertEquals(Arrays.asList("-1", "0", "1", "2"), midlet.lessonTypeCodes);
        assertTrue(midlet.lessonTypesChanged);
    }

    @Test
    public void teachersListAdds() throws Throwable {
        Phone.start(false);
        addTo(8, "петров");
        assertEquals(1, midlet.teachersList.size());
        // Only the first letter of the stored name is raised.
        assertEquals("Петров", midlet.teachersList.getString(0));
    }

    /** Saves the display options, then lists the lines of a lesson's detail and its editor's commands. */
    static String shown(boolean type, boolean teacher, boolean comment, boolean day) throws Throwable {
        Phone.menu(9);
        // Group 0 of menu 9 holds four options: lesson type, teacher, comment and day information.
        // The detail's labels from item 4 on, then the editor commands on offer, are joined into
        // one string.
        Phone.tick(0, type, teacher, comment, day);
        Phone.press("Сохранить");
        openDay();
        Phone.pick(0);
        Form detail = (Form) Phone.screen();
        String shown = "";
        for (int i = 4; i < detail.size(); i++) {
            shown += detail.get(i).getLabel() + ";";
        }
        Phone.press("Изменить");
        String[] commands = {"Тип занятия", "Преподаватель", "Комментарий"};
        for (int i = 0; i < commands.length; i++) {
            shown += Phone.offers(commands[i]) ? " " + commands[i] : "";
        }
        // Three presses leave the editor, the detail and the day list, back to the main menu that
        // the next call's Phone.menu needs.
        Phone.press("Назад");
        Phone.press("Назад");
        Phone.press("Назад");
        return shown;
    }

    @Test
    public void displayOptionsShowAndHideTheLines() throws Throwable {
        everyDay();
        newEntry("1", "Физика", "101");
        Phone.menu(9);
        Phone.type(1, "занятие");
        Phone.press("Сохранить");
        // Field 1 of the options form sets lessonLabel, stored as 'Занятие'.
        assertEquals("Занятие", midlet.lessonLabel);
        assertEquals("Тип занятия;День, неделя, пара; Тип занятия", shown(true, false, false, true));
        openDay();
        Phone.pick(0);
        // The day line joins the day and week, the period with the new label, and the current week
        // count.
        assertEquals(Labels.weekdayNames[today() - 1] + ", " + midlet.weekNumber + " нед.; Занятие 1; сейчас "
                + midlet.weekCount + " нед.", text(5));
        Phone.press("Назад");
        Phone.press("Назад");
        assertEquals("Преподаватель;Комментарий; Преподаватель Комментарий", shown(false, true, true, false));
        // With every option off, the detail has no item past 3 and the editor offers none of the
        // three commands.
        assertEquals("", shown(false, false, false, false));
    }

    @Test
    public void helpAndAboutShowTheirTexts() throws Throwable {
        Phone.start(false);
        Phone.menu(10);
        assertEquals(Labels.menuTitles[10], Phone.screen().getTitle());
        // Help and About each open an AlertDialog titled as its menu entry. 'Назад' then returns
        // to the main menu.
        assertTrue(((AlertDialog) Phone.screen()).messageItem.getText().contains("5-10"));
        Phone.press("Назад");
        Phone.menu(11);
        assertEquals(Labels.menuTitles[11], Phone.screen().getTitle());
        assertTrue(((AlertDialog) Phone.screen()).messageItem.getText().contains("2.1.2"));
        Phone.press("Назад");
        assertSame(midlet.mainList, Phone.screen());
    }

    @Test
    public void deleteAllEndsAndTheNextStartIsEmpty() throws Throwable {
        // File stores live under this test's user.home, so nextStart reads what this start leaves.
        // Menu 12 asks for confirmation first.
        Phone.start(true);
        newEntry("1", "Физика", "101");
        Phone.menu(12);
        assertEquals("Предупреждение", Phone.screen().getTitle());
        Phone.press("Да");
        Phone.nextStart(JobsTest.class, "nothingStored");
    }

    public static void nothingStored() throws Throwable {
        Phone.start(true);
        assertSame(midlet.mainList, Phone.screen());
        assertEquals(0, midlet.days.size());
    }

    @Test
    public void exitWritesAndTheNextStartShowsIt() throws Throwable {
        midlet app = Phone.start(true);
        newEntry("2", "Физика", "101");
        // A call pauses the program; on return the entry is still there to be written
        Phone.onPhone(() -> org.microemu.MIDletBridge.getMIDletAccess(app).pauseApp());
        // Both calls go through the emulator's bridge on the event thread. Menu 13 then exits, and
        // recordStored checks the written entry on a new start.
        Phone.onPhone(() -> org.microemu.MIDletBridge.getMIDletAccess(app).startApp());
        Phone.menu(13);
        Phone.nextStart(JobsTest.class, "recordStored");
    }

    public static void recordStored() throws Throwable {
        Phone.start(true);
        assertSame(midlet.mainList, Phone.screen());
        assertEquals(Arrays.asList("Физика"), midlet.subjects);
        assertEquals(Arrays.asList("2"), midlet.periods);
    }
}
