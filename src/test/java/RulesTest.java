/*
 * Checks the rules beneath the jobs: the form checks and their alert texts, the merging of records
 * for the same day and period, week counting and parity, name normalization, the lesson-type list
 * keeping codes beside names, and the reading, flagging and deleting of stores. Like JobsTest it
 * runs under Phone, so each test starts with fresh classes and an empty temporary user.home. Some
 * tests hand on to a static step run on a later start. The helpers refused and inStep assert the
 * alert shown, or a list's names and codes together.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules that the jobs rest on: checks, merges, week count, list codes, stores. */
@RunWith(Phone.class)
public class RulesTest {

    /**
     * Expects an error AlertDialog with exactly this message. 'Назад' then returns to the screen
     * that raised it.
     */
    static void refused(String message) throws Throwable {
        assertEquals("Ошибка", Phone.screen().getTitle());
        assertEquals(message, ((AlertDialog) Phone.screen()).messageItem.getText());
        Phone.press("Назад");
    }

    /** Saves a new entry from the main menu for today, in the weeks ticked. */
    static void entry(String period, String subject, boolean first, boolean second) throws Throwable {
        // Unlike JobsTest.newEntry, this leaves the room as it is and ticks week 1 and week 2 in
        // group 4 as given.
        Phone.menu(3);
        Phone.type(0, period);
        Phone.type(1, subject);
        Phone.tick(4, first, second);
        Phone.press("Сохранить");
    }

    @Test
    public void recordFormRefusesIncompleteEntries() throws Throwable {
        JobsTest.everyDay();
        Phone.menu(3);
        // Each row holds a period, a subject, a room and the expected alert, with one fault per
        // row. A name of only a blank counts as empty, and 9 is outside the periods 1 to 8.
        String[][] bad = {
            {"", "Физика", "101", "Номер пары не м.б. пустым!"},
            {"9", "Физика", "101", "Номер пары д.б. от 1 до 8!"},
            {"1", " ", "101", "Название пары не м.б. пустым!"},
            {"1", "Физика", " ", "Аудитория не м.б. пустой!"}};
        for (int i = 0; i < bad.length; i++) {
            for (int field = 0; field < 3; field++) {
                // Fields 0 to 2 are retyped for every row, so one row's fault does not carry into
                // the next. After each refusal the form stays open.
                Phone.type(field, bad[i][field]);
            }
            Phone.press("Сохранить");
            refused(bad[i][3]);
            assertTrue(Phone.screen() instanceof RecordForm);
        }
        Phone.type(2, "101");
        Phone.tick(4, false, false);
        Phone.press("Сохранить");
        refused("Выберите 1 и/или 2 нед.!");
        assertEquals(Arrays.asList(Labels.defaultSubject), midlet.subjects);
    }

    @Test
    public void sameDayPeriodAndWeekMerge() throws Throwable {
        JobsTest.everyDay();
        entry("1", "Физика", true, true);
        // Same day and period as the first record: the new subject replaces it and only week 1 is
        // kept, flag '1'.
        entry("1", "Химия", true, false);
        assertEquals(Arrays.asList("Химия"), midlet.subjects);
        assertEquals(Arrays.asList("1"), midlet.flags);
        // Week 2 only, flag '2', stays a separate record, and period 2 adds a new one.
        entry("1", "Биология", false, true);
        entry("2", "Физика", true, true);
        assertEquals(Arrays.asList("Химия", "Биология", "Физика"), midlet.subjects);
        // Moving the first record onto the third: the match moves up as the first is removed
        Phone.menu(2);
        Phone.pick(Labels.weekdayNames[JobsTest.today() - 1]);
        Phone.pick(0);
        Phone.pick("1. 08:30: Химия");
        Phone.press("Изменить");
        // Changing the period to 2 lands on Физика, period 2, both weeks. Химия replaces it and
        // keeps its week 1 flag, and Биология's flag '2' is unchanged.
        Phone.type(0, "2");
        Phone.press("Сохранить");
        assertEquals(Arrays.asList("Биология", "Химия"), midlet.subjects);
        assertEquals(Arrays.asList("1", "2"), midlet.periods);
        assertEquals(Arrays.asList("2", "1"), midlet.flags);
        assertEquals(1, ((RecordDetailForm) Phone.screen()).recordIndex);
        assertEquals("Химия", JobsTest.text(0));
        Phone.press("Назад");
        Phone.press("Назад");
        // Without alternating weeks any record of the same day and period absorbs the entry
        midlet.alternatingWeeks = 0;
        Phone.menu(3);
        Phone.type(0, "1");
        Phone.type(1, "Физика");
        // Period 1 with no week choice merges into Биология, period 1, and the flag becomes '0'.
        Phone.press("Сохранить");
        assertEquals(Arrays.asList("Физика", "Химия"), midlet.subjects);
        assertEquals(Arrays.asList("0", "1"), midlet.flags);
    }

    @Test
    public void weekCountAndParity() throws Throwable {
        midlet app = Phone.start(false);
        // Week 1 starts on Wednesday 30 September 2026
        midlet.startDay = 30;
        midlet.startMonth = 8;
        // Each row is year, zero-based month, day, expected week count and expected parity.
        // weekParity also sets midlet.weekCount, which the second assert reads. A midweek start
        // makes week 1 short, so the fourth row is already week 2. Parity alternates, so week 14
        // has parity 2 and week 15 has parity 1.
        int[][] dates = {
            {2026, 8, 30, 1, 1}, {2026, 9, 1, 1, 1}, {2026, 9, 4, 1, 1}, {2026, 9, 5, 2, 2},
            {2026, 9, 6, 2, 2}, {2026, 11, 31, 14, 2}, {2027, 0, 5, 15, 1}};
        for (int i = 0; i < dates.length; i++) {
            int[] d = dates[i];
            assertEquals(d[0] + "." + d[1] + "." + d[2], d[4], app.weekParity(d[0], d[1], d[2]));
            assertEquals(d[0] + "." + d[1] + "." + d[2], d[3], midlet.weekCount);
        }
        // A start on a Monday: 7 September 2026
        midlet.startDay = 7;
        // From a Monday start, six days later is still week 1, and seven days later starts week 2.
        assertEquals(1, app.weekParity(2026, 8, 13));
        assertEquals(2, app.weekParity(2026, 8, 14));
        assertEquals(2, midlet.weekCount);
    }

    @Test
    public void normalizeNameRaisesOnlyTheFirstLetter() throws Throwable {
        Phone.start(false);
        // Only the first character is raised and the rest lowered, Cyrillic ё included. A leading
        // digit stays as it is while the rest is still lowered, and an empty string stays empty.
        assertEquals("Математика", midlet.normalizeName("мАТЕМАТИКА"));
        assertEquals("Ёж", midlet.normalizeName("ёЖ"));
        assertEquals("Lab 2", midlet.normalizeName("lAB 2"));
        assertEquals("1-й курс", midlet.normalizeName("1-Й КУРС"));
        assertEquals("", midlet.normalizeName(""));
    }

    @Test
    public void lessonTimesMustRunInOrder() throws Throwable {
        Phone.start(false);
        Phone.menu(5);
        // Field 1 is the end of entry 1. 08:30 equals its start, and the strict check refuses
        // that.
        Phone.time(1, 8, 30);
        Phone.press("Сохранить");
        refused("Начало пары позже ее конца для записи номер 1");
        // Entry 1 now ends at 10:05, and field 2, the start of entry 2, is 10:00, before that end.
        Phone.time(1, 10, 5);
        Phone.time(2, 10, 0);
        Phone.press("Сохранить");
        refused("Начало следующей пары раньше конца предыдущей для записей номер 2, 1");
        // A refused save keeps every entry, also the valid ones before the faulty one
        assertEquals("10:00", midlet.lessonTimes[0][1]);
        assertEquals("10:15", midlet.lessonTimes[1][0]);
    }

    @Test
    public void startDateMustExistThisYear() throws Throwable {
        midlet app = Phone.start(false);
        Phone.menu(4);
        Phone.type(0, "31");
        // Index 3 is the fourth month, which has no day 31. The alert shows it 1-based as 04, and
        // an empty day reads as 0, shown as 00.
        Phone.choose(1, 3);
        Phone.press("Сохранить");
        refused("31.04 некорректно в " + Calendar.getInstance().get(Calendar.YEAR));
        Phone.type(0, "");
        Phone.press("Сохранить");
        refused("00.04 некорректно в " + Calendar.getInstance().get(Calendar.YEAR));
        assertEquals(1, midlet.startDay);
        // Day 29 of month index 1 exists in 2028 and 2000 but not in 2026 or 2100, by the
        // Gregorian rule that a century year must also divide by 400.
        assertTrue(app.isValidDate(2028, 29, 1) && app.isValidDate(2000, 29, 1));
        assertFalse(app.isValidDate(2026, 29, 1) || app.isValidDate(2100, 29, 1));
    }

    @Test
    public void workingDaysNeedOneDay() throws Throwable {
        Phone.start(false);
        Phone.menu(6);
        Phone.tick(0, new boolean[8]);
        Phone.press("Сохранить");
        refused("Должен быть выбран хотя бы 1 день!");
        // Eight unticked entries are refused, and workDays keeps its start values, six ones then a
        // zero.
        assertEquals(Arrays.asList(1, 1, 1, 1, 1, 1, 0), Arrays.asList(box(midlet.workDays)));
    }

    static Integer[] box(int[] values) {
        // Boxing lets Arrays.asList compare the values. asList of an int[] would give a list with
        // one element, the array itself.
        Integer[] boxed = new Integer[values.length];
        for (int i = 0; i < values.length; i++) {
            boxed[i] = values[i];
        }
        return boxed;
    }

    static void inStep(String names, String codes) throws Exception {
        RecordListScreen list = (RecordListScreen) Phone.screen();
        assertEquals(names, String.join(",", Phone.items()));
        assertEquals(codes, String.join(",", list.values));
        for (int i = 0; i < list.size(); i++) {
            // list.values holds one code per row. A code of 0 or more must show digitImages at
            // that index; -1 rows are not checked for a picture.
            int code = Integer.parseInt(list.values.elementAt(i).toString());
            if (code >= 0) {
                assertSame(midlet.digitImages[code], list.getImage(i));
            }
        }
    }

    @Test
    public void lessonTypesKeepCodesInStepWithNames() throws Throwable {
        Phone.start(false);
        Phone.menu(7);
        Phone.select(2);
        Phone.press("Рисунок");
        DigitPickerCanvas picker = (DigitPickerCanvas) Phone.screen();
        // Key '5' sets the selected row's code to 4.
        Phone.onPhone(() -> picker.keyPressed('5'));
        inStep("Лекция,Практика,Лабораторная", "0,1,4");
        Phone.select(2);
        // 'Вверх' and 'Вниз' swap a row with its neighbour, and the code moves with it. The second
        // 'Вниз' moves Лекция again, so the selection follows the moved row.
        Phone.press("Вверх");
        inStep("Лекция,Лабораторная,Практика", "0,4,1");
        Phone.select(0);
        Phone.press("Вниз");
        inStep("Лабораторная,Лекция,Практика", "4,0,1");
        Phone.press("Вниз");
        inStep("Лабораторная,Практика,Лекция", "4,1,0");
        Phone.select(1);
        // 'Копировать' puts a copy with the same code below the row, and a new name goes to the
        // top with code -1.
        Phone.press("Копировать");
        inStep("Лабораторная,Практика,Практика,Лекция", "4,1,1,0");
        Phone.select(0);
        Phone.press("Удалить");
        inStep("Практика,Практика,Лекция", "1,1,0");
        Phone.select(0);
        Phone.press("Новая запись");
        Phone.type(0, "семинар");
        Phone.press("Сохранить");
        inStep("Семинар,Практика,Практика,Лекция", "-1,1,1,0");
        Phone.select(2);
        Phone.press("Изменить");
        Phone.type(0, "зачёт");
        Phone.press("Сохранить");
        // After the rename, Зачёт keeps code 1. Sorting orders the names and carries each code
        // along.
        Phone.press("Сортировать");
        inStep("Зачёт,Лекция,Практика,Семинар", "1,0,1,-1");
        // After 'Назад', the midlet's list and lessonTypeCodes show the sorted order.
        Phone.press("Назад");
        assertEquals(4, midlet.lessonTypesList.size());
        assertEquals("Семинар", midlet.lessonTypesList.getString(3));
        assertEquals(Arrays.asList("1", "0", "1", "-1"), midlet.lessonTypeCodes);
        Phone.menu(7);
        Phone.press("Удалить все");
        Phone.press("Да");
        inStep("", "");
    }

    @Test
    public void todayMarksAFreePeriodAndANonWorkingDayOpensNothing() throws Throwable {
        JobsTest.everyDay();
        // Entry 1 spans the whole day, so it is always running. With no record for period 1, it
        // shows as '---' and is selected. Picking it opens a ScheduleList.
        midlet.lessonTimes[0] = new String[] {"00:00", "23:59"};
        for (int i = 1; i < 8; i++) {
            midlet.lessonTimes[i] = new String[] {"--:--", "--:--"};
        }
        JobsTest.newEntry("2", "Химия", "102");
        Phone.menu(0);
        assertEquals(Arrays.asList("2. --:--: Химия", "1. 00:00: ---"), Phone.items());
        assertEquals(1, ((List) Phone.screen()).getSelectedIndex());
        Phone.pick(1);
        assertTrue(Phone.screen() instanceof ScheduleList);
        Phone.press("Назад");
        // When today is not a working day, menu 0 leaves the main menu on show.
        midlet.workDays[JobsTest.today() - 1] = 0;
        Phone.menu(0);
        assertSame(midlet.mainList, Phone.screen());
    }

    @Test
    public void loadFlagsInvalidStoredData() throws Throwable {
        Phone.start(true);
        // Eight fields make one lesson record. The first field of the second group is 8, the third
        // group has 9 in its sixth field, and the fourth group is empty. Only the first group
        // loads.
        String[] records = {
            "1", "0", "Физика", "101", "Лекция", "1", "", "",
            "8", "0", "Химия", "102", "", "2", "", "",
            "2", "0", "Химия", "102", "", "9", "", "",
            "", "", "", "", "", "", "", ""};
        for (int i = 0; i < records.length; i++) {
            midlet.dataStore.writeRecord(i + 1, records[i]);
        }
        // The first character of each lessons record carries the code: a blank loads as -1 and 3
        // as 3.
        midlet.lessonsStore.writeRecord(1, " Семинар");
        midlet.lessonsStore.writeRecord(2, "3Зачёт");
        for (int i = 1; i <= 31; i++) {
            // Record 1 holds day 40, which loads as 1. Records 10 to 25 copy the current
            // lessonTimes two per entry, with each start at an even record number: 10 is [0][0],
            // 11 is [0][1].
            midlet.settingsStore.writeRecord(i, i == 1 ? "40" : i == 2 ? "2" : i < 10 ? "1"
                    : i < 26 ? midlet.lessonTimes[(i - 10) / 2][i % 2] : i < 31 ? "0" : "Урок");
        }
        Phone.nextStart(RulesTest.class, "invalidDataFlagged");
    }

    public static void invalidDataFlagged() throws Throwable {
        Phone.start(true);
        // One alert reports all the bad data, and 'Назад' leads to the main menu.
        refused("В прочитанных данных содержатся ошибки! Пожалуйста, проверьте корректность настроек программы");
        assertSame(midlet.mainList, Phone.screen());
        assertEquals(Arrays.asList("Физика"), midlet.subjects);
        assertEquals(Arrays.asList("1"), midlet.days);
        assertEquals("Семинар", midlet.lessonTypesList.getString(0));
        assertEquals(Arrays.asList("-1", "3"), midlet.lessonTypeCodes);
        assertSame(midlet.digitImages[3], midlet.lessonTypesList.getImage(1));
        assertEquals(1, midlet.startDay);
        assertEquals(2, midlet.startMonth);
        assertEquals(0, midlet.alternatingWeeks + midlet.showLessonType + midlet.showComment);
        assertEquals("Урок", midlet.lessonLabel);
    }

    @Test
    public void storesThatDoNotOpenReadAsEmpty() throws Throwable {
        // A file stands where the emulator keeps its record stores, so none of them opens
        Files.createFile(Paths.get(System.getProperty("user.home"), ".microemulator"));
        // No store opens, so the start proceeds with empty lists. An entry is still saved and the
        // program exits, and the test passes only if neither step throws.
        Phone.start(true);
        assertSame(midlet.mainList, Phone.screen());
        assertEquals(0, midlet.days.size() + midlet.teachersList.size());
        JobsTest.newEntry("1", "Физика", "101");
        Phone.menu(13);
    }

    @Test
    public void exitWritesListsAndSettings() throws Throwable {
        Phone.start(true);
        JobsTest.addTo(8, "петров");
        JobsTest.addTo(7, "семинар");
        Phone.menu(9);
        // Ticks teacher and day information only, which reads back as '0101'. Field 1 sets the
        // label.
        Phone.tick(0, false, true, false, true);
        Phone.type(1, "урок");
        Phone.press("Сохранить");
        Phone.menu(5);
        // Field 15 is the end of entry 8.
        Phone.time(15, 22, 0);
        Phone.press("Сохранить");
        Phone.menu(13);
        Phone.nextStart(RulesTest.class, "listsAndSettingsRead");
    }

    public static void listsAndSettingsRead() throws Throwable {
        Phone.start(true);
        assertSame(midlet.mainList, Phone.screen());
        assertEquals("Петров", midlet.teachersList.getString(0));
        assertEquals("Семинар", midlet.lessonTypesList.getString(0));
        assertEquals(Arrays.asList("-1", "0", "1", "2"), midlet.lessonTypeCodes);
        assertEquals("Урок", midlet.lessonLabel);
        assertEquals("0101", "" + midlet.showLessonType + midlet.showTeacher + midlet.showComment + midlet.showDayInfo);
        assertEquals("22:00", midlet.lessonTimes[7][1]);
    }

    @Test
    public void deleteAllRemovesStoresThatHeldData() throws Throwable {
        // The whole JobsTest exit test runs first, so three starts share this user.home. The
        // second start changes the label, adds a teacher and deletes all. The third finds the
        // defaults: codes 0 to 2 and the label 'Пара'.
        new JobsTest().exitWritesAndTheNextStartShowsIt();
        Phone.nextStart(RulesTest.class, "deleteAllOnTheSecondStart");
        Phone.nextStart(RulesTest.class, "defaultsOnTheThirdStart");
    }

    public static void deleteAllOnTheSecondStart() throws Throwable {
        Phone.start(true);
        Phone.menu(9);
        Phone.type(1, "урок");
        Phone.press("Сохранить");
        JobsTest.addTo(8, "петров");
        Phone.menu(12);
        Phone.press("Да");
    }

    public static void defaultsOnTheThirdStart() throws Throwable {
        Phone.start(true);
        assertEquals(0, midlet.days.size() + midlet.teachersList.size());
        assertEquals(Arrays.asList("0", "1", "2"), midlet.lessonTypeCodes);
        assertEquals("Пара", midlet.lessonLabel);
    }
}
