/*
 * Keeps a timetable of lessons in four record stores and serves the menu-driven screens that view
 * and edit it. startApp reads the stores once: it checks each field, builds eight parallel Vectors
 * of lesson fields, the teacher and lesson-type lists and the settings, and shows a progress
 * screen while it reads. updateTitles works out today's date, week number and week parity for the
 * titles, and commandAction routes menu picks through a small state machine (editMode) to other
 * screens. destroyApp writes back only the stores whose change flag is set, padding leftover old
 * records with empty strings. Deleting everything clears those flags so that exiting writes
 * nothing.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

//************************** Класс MIDlet ***********************************
public class midlet extends MIDlet implements CommandListener {
// Списки
static List mainList;
/**
 * Created once in the constructor; commandAction tells them apart by object identity, not by
 * label.
 */
static Command exitCommand;
static Command backCommand;
static Command editCommand;
static Command deleteCommand;
static Command deleteAllCommand;
static Command saveCommand;
static Command typeCommand;
static Command teacherCommand;
static Command commentCommand;
static Command newEntryCommand;
static Command upCommand;
static Command downCommand;
static Command copyCommand;
static Command sortCommand;
static Command yesCommand;
static Command noCommand;
static Command imageCommand;

/**
 * Built for loading in startApp and replaced with a new instance for saving in destroyApp.
 */
static ProgressScreen progressScreen;

// Хранилища для данных
public static DataStore dataStore = null;
/**
 * Opened by loadData; readRecord and writeRecord here always use record numbers counted from 1.
 */
public static DataStore personsStore = null;
public static DataStore lessonsStore = null;
public static DataStore settingsStore = null;

// Экраны-списки
public static List teachersList;
/**
 * Entries line up by index with lessonTypeCodes, so both must be reordered or edited together.
 */
public static List lessonTypesList;
/**
 * Each element is a String holding a digit code 0-9 for the icon, or "-1" when the entry has no
 * code.
 */
public static Vector lessonTypeCodes;
/**
 * Holds only the working days, so a row's index is not its weekday number; commandAction maps rows
 * back by name.
 */
private static List dayLessonsList = new List(Labels.menuTitles[2], Choice.IMPLICIT);
/**
 * A row's index plus one is the week number (1 or 2) passed on to ScheduleList.
 */
private static List weekList = new List("Неделя", Choice.IMPLICIT, Labels.weekTitles, null);

// Вспомогательные переменные
private static boolean firstStart = true;
/**
 * Makes the week list preselect the current week only on the first visit, so later visits keep the
 * user's last choice.
 */
private static boolean weekPickFirst = true;
/**
 * Set by any rejected field in startApp; it triggers one summary alert instead of one per field.
 */
private static boolean hasErrors = false;
/**
 * Scratch values shared by the parsing steps in startApp; they hold nothing between calls.
 */
private String tempText;
private int tempNumber;

// Сохраняемые данные
public static Vector days;
/**
 * Eight parallel vectors of Strings, one element per lesson and all the same length; index i of
 * each vector is the same lesson.
 */
public static Vector flags;
public static Vector subjects;
public static Vector rooms;
public static Vector lessonTypes;
public static Vector periods;
public static Vector teachers;
public static Vector comments;

// Картинки
public static Image currentImage;
/**
 * Icon for lesson types whose stored text has no digit code.
 */
public static Image voidImage;
/**
 * Loaded from /0.png to /9.png; a lesson-type code is used directly as an index here, so codes
 * must be 0-9.
 */
public static Image[] digitImages;

// Отслеживание изменений в данных
public static boolean
	lessonTypesChanged = false,
	teachersChanged = false,
	settingsChanged = false,
	recordsChanged = false;
/**
 * One flag per store: 0 data, 1 persons, 2 lessons, 3 settings. A flag is true when that store was
 * empty at start. Deleting all deletes only stores that held data at start; nothing is written back
 * to the others.
 */
private static boolean[] savedFlags = {false,false,false,false};

// Количество записей
private static int
	dataCount,
	personCount,
	lessonCount,
	settingsCount;

/* Настройки */
public static int
	startDay = 1,
	startMonth = 8,
	alternatingWeeks = 1,
	showLessonType = 1,			// отображать тип занятия
	showTeacher = 0,			// отображать преподавателя
	showComment = 1,			// отображать комментарий
	showDayInfo = 0;			// отображать день, неделю и номер пары
/**
 * Stored as settings record 31 and must not be empty when read back.
 */
public static String lessonLabel = "Пара";
/**
 * Index 0 is Monday and 6 is Sunday, matching the weekday-1 indexing used with weekday numbers
 * 1-7; 1 marks a working day.
 */
public static int[] workDays = {1,1,1,1,1,1,0};
/**
 * Eight periods, each a start and end time of exactly five characters ("HH:MM"), which is the only
 * check startApp makes on them.
 */
public static String[][] lessonTimes = {
	{"08:30","10:00"},
	{"10:15","11:45"},
	{"12:00","13:30"},
	{"14:10","15:35"},
	{"15:45","17:10"},
	{"17:20","18:45"},
	{"18:50","20:10"},
	{"20:20","21:40"}};

// Текущая дата и время
public static int
	hour,			// текущее время
	minute,
	month,			// текущий месяц, отсчитывая от 0
	day,			// текущее число
	weekday,		// текущий день недели
	year,			// текущий год
	weekNumber,		// неделя (1 или 2)
	weekCount;		// порядковый номер недели
/**
 * Filled in by updateTitles; weekText is the week count, followed by "[1]" or "[2]" when weeks
 * alternate.
 */
public static String
	weekText,		// заголовок недели (с номером)
	weekdayName,	// заголовок дня недели
	titleText;		// строка заголовка формы

// Окно подтверждения удаления данных
private Form warningForm;
private StringItem warningItem;

/* Загрузка данных выполняется при запуске приложения, а сохранение - при
   завершении. Опционально по ходу проверяется корректность загружаемых/сохраняемых
   данных. */

/* При старте приложения определяются количества записей в хранилищах. */
private static int editMode; // 0 - основной, 1 - день недели, 2 - неделя
/**
 * Set during the editMode 1 and 2 steps of commandAction; dayLabel reads them and expects
 * selectedWeekday to be 1-7.
 */
private static int selectedWeek, selectedWeekday;

/**
 * Only counts records here; startApp later uses these counts to decide what to read, to size
 * vectors and to set the progress total.
 */
private static void loadData(){
	// Создание хранилищ и определение их размеров
	dataStore = new DataStore("Shedule2_data");
	dataCount = dataStore.getRecordCount();
	personsStore = new DataStore("Shedule2_persons");
	personCount = personsStore.getRecordCount();
	lessonsStore = new DataStore("Shedule2_lessons");
	lessonCount = lessonsStore.getRecordCount();
	settingsStore = new DataStore("Shedule2_settings");
	settingsCount = settingsStore.getRecordCount();
}

// Отбрасывание неполной записи: все массивы укорачиваются до числа полных записей
private static void dropIncomplete(){
	// comments is filled last and only once a lesson has passed every check, so its size is the
	// number of complete lessons.
	int count = comments.size();
	days.setSize(count);
	flags.setSize(count);
	subjects.setSize(count);
	rooms.setSize(count);
	lessonTypes.setSize(count);
	periods.setSize(count);
	teachers.setSize(count);
}

// Конструктор
public midlet(){
	// Создание команд
	exitCommand = new Command("Выход", Command.EXIT, 0);
	backCommand = new Command("Назад", Command.BACK, 0);
	saveCommand = new Command("Сохранить", Command.OK, 1);
	newEntryCommand = new Command("Новая запись", Command.ITEM, 1);
	editCommand = new Command("Изменить", Command.ITEM, 2);
	deleteCommand = new Command("Удалить", Command.ITEM, 3);
	deleteAllCommand = new Command("Удалить все", Command.ITEM, 3);
	typeCommand = new Command("Тип занятия", Command.ITEM, 3);
	teacherCommand = new Command("Преподаватель", Command.ITEM, 3);
	commentCommand = new Command("Комментарий", Command.ITEM, 3);
	upCommand = new Command("Вверх", Command.ITEM, 2);
	downCommand = new Command("Вниз", Command.ITEM, 2);
	copyCommand = new Command("Копировать", Command.ITEM, 2);
	sortCommand = new Command("Сортировать", Command.ITEM, 2);
	yesCommand = new Command("Да", Command.OK, 0);
	noCommand = new Command("Нет", Command.BACK, 0);
	imageCommand = new Command("Рисунок", Command.ITEM, 2);
	
	// Создание списков
	mainList = new List("Расписание v2", Choice.IMPLICIT, Labels.menuTitles, null);
	mainList.addCommand(exitCommand);
	mainList.setCommandListener(this);
	
	// Открытие хранилищ
	loadData();
	
	// Дополнительные списки
	dayLessonsList.addCommand(backCommand);
	// Both sublists report to this same listener, which uses editMode to tell their selections
	// apart.
	dayLessonsList.setCommandListener(this);
	weekList.addCommand(backCommand);
	weekList.setCommandListener(this);
	
}

/**
 * Reads every store, falling back to defaults for each empty one, then shows the menu. Returning
 * early when days is set makes a resume after pauseApp keep unsaved edits.
 */
protected void startApp() {
	int handledData = 0;
	boolean startProgress = false;
	
	// После паузы данные уже загружены, а правки еще не записаны
	if (days != null) return;
	
	// Создание экрана загрузки данных
	if (dataCount+personCount+lessonCount+settingsCount > 0){
		startProgress = true;
		progressScreen = new ProgressScreen(
			this, mainList,
			"Загрузка...", 1,
			dataCount+personCount+lessonCount+settingsCount);
	}
	// The progress screen only exists when some store holds records; with nothing to read the menu
	// is shown straight away.
	Display.getDisplay(this).setCurrent((startProgress==true?progressScreen:mainList));
	
	// Чтение основных данных
	if (dataCount>7){
		// Lessons are stored as groups of eight consecutive records, so more than seven records
		// means at least one full group; the loop reads records i+1 to i+8.
		int i;
		
		// Создание объектов для хранения данных
		days = new Vector(dataCount/8);
		// dataCount/8 is the expected number of lessons, used only as the starting capacity.
		flags = new Vector(dataCount/8);
		subjects = new Vector(dataCount/8);
		rooms = new Vector(dataCount/8);
		lessonTypes = new Vector(dataCount/8);
		periods = new Vector(dataCount/8);
		teachers = new Vector(dataCount/8);
		comments = new Vector(dataCount/8);
		
		// Перенос данных из хранилища в объекты (с проверкой)
		for (i=0; i<dataCount; i+=8){
		// день недели (если не 'null')
			tempText = dataStore.readRecord(i+1).trim();
			// The day must parse to 1-7; a blank or bad day skips the whole group of eight.
			if (tempText.length()>=1)
				try {
					tempNumber = Integer.parseInt(tempText);
					if (tempNumber<1 || tempNumber>7)
						throw new NumberFormatException();
				} catch (NumberFormatException ne) {
					hasErrors = true;		// недопустимое число
					// Nothing has been appended for this group yet, so skipping needs no trimming.
					continue;
				}
			else {
				continue;					// день не указан, признак конца записей
			}
			
			days.addElement(tempText);
		// признак чередования недели (если не 0, 1 или 2)
			tempText = dataStore.readRecord(i+2).trim();
			// Week flag accepted as 0, 1 or 2; new lessons get 0 when weeks do not alternate,
			// otherwise the week number.
			try {
				tempNumber = Integer.parseInt(tempText);
				if (tempNumber<0 || tempNumber>2)
					throw new NumberFormatException();
			} catch (NumberFormatException ne) {
					hasErrors = true;		// недопустимое число
					// Example: comments holds 5 lessons and days has just gained a sixth element;
					// setSize(5) removes that extra day so every vector keeps the same length.
					dropIncomplete();
					continue;
			}
			
			flags.addElement(tempText);
		// название предмета (если не 'null')
			tempText = dataStore.readRecord(i+3).trim();
			if (tempText.length()<1){
				hasErrors = true;			// нет названия предмета
				dropIncomplete();
				continue;
			}
			
			subjects.addElement(tempText);
		// аудитория (если не 'null')
			tempText = dataStore.readRecord(i+4).trim();
			if (tempText.length()<1){
				hasErrors = true;			// нет аудитории
				dropIncomplete();
				continue;
			}
			
			rooms.addElement(tempText);
		// тип занятия
			tempText = dataStore.readRecord(i+5).trim();
			// The lesson type is kept as read, even when empty, with no check.
			lessonTypes.addElement(tempText);
		// номер пары (если не 1...8)
			tempText = dataStore.readRecord(i+6).trim();
			try {
				tempNumber = Integer.parseInt(tempText);
				// Periods 1-8 match the eight rows of lessonTimes.
				if (tempNumber<1 || tempNumber>8)
					throw new NumberFormatException();
			} catch (NumberFormatException ne) {
				hasErrors = true;		// недопустимое число
				dropIncomplete();
				continue;
			}
			
			periods.addElement(tempText);
		// преподаватель
			tempText = dataStore.readRecord(i+7).trim();
			teachers.addElement(tempText);
		// комментарий
			tempText = dataStore.readRecord(i+8).trim();
			// Appended last, so a grown comments vector marks the lesson as complete for
			// dropIncomplete.
			comments.addElement(tempText);
		}
	} else { /* Если значений нет, создаем пустые массивы, указываем, что записей нет,
				и выподим признак того, что данные еще не записаны */
		days = new Vector();
		flags = new Vector();
		subjects = new Vector();
		rooms = new Vector();
		lessonTypes = new Vector();
		periods = new Vector();
		teachers = new Vector();
		comments = new Vector();
		// Marks the data store as empty at start and forces a write on exit so the store gets its
		// initial records.
		savedFlags[0] = true;
		recordsChanged = true;
	}
	
	// Данные: увеличение значения текущего прогресса
	if (startProgress==true){
		// Progress advances by each store's record count in the order the stores are read, ending
		// at the total given to ProgressScreen.
		handledData += dataCount;
		progressScreen.setProgress(handledData);
	}
	
	// Создание экрана 1-го списка
	teachersList = new List("Преподаватели", Choice.IMPLICIT);
	if (personCount>0){
		for (int i=0; i<personCount; i++){
			tempText = personsStore.readRecord(i+1).trim();
			// Skips the empty records destroyApp writes over leftover slots when the list shrinks.
			if (tempText.length()>0)		// считываем только непустые
				teachersList.append(tempText, null);
		}
	} else {
		// An empty persons store still leaves teachersList empty; the flag only makes exit write
		// it.
		savedFlags[1] = true;
		teachersChanged = true;
	}
	
	// 1-й список: увеличение значения текущего прогресса
	if (startProgress==true){
		handledData += personCount;
		progressScreen.setProgress(handledData);
	}
	
	// Загрузка картинок для 2-го списка
	try {
		// Images must load before the lesson-type list and the menu icons, which index into
		// digitImages.
		currentImage = Image.createImage(
			"/curr.png");
		voidImage = Image.createImage(
			"/void.png");
		digitImages = new Image[10];
		for (int i = 0; i < 10; i++){
			digitImages[i] = Image.createImage(
				"/"+i+".png");
		}
	} catch (IOException ioe){
		(startProgress==true?
			new AlertDialog(this, progressScreen, "Ошибка"):
			new AlertDialog(this, mainList, "Ошибка"))
			.showMessage("Возникла непредвиденная ошибка загрузки ресурсов. "+
				"Обратитесь к разработчику");
	}
	
	// Создание экрана 2-го списка
	lessonTypesList = new List("Типы занятий", Choice.IMPLICIT);
	// Kept in step with lessonTypesList; one code is appended for each entry appended.
	lessonTypeCodes = new Vector();
	int tempCode;
	if (lessonCount>0){
		for (int i=0; i<lessonCount; i++){
			tempText = lessonsStore.readRecord(i+1).trim();
			// Типа код преобразуется из строки к числу
			if (tempText.length()>1){		// считываем непустые
				try {
					// Example: "2Лекция" gives code 2 and name "Лекция"; the name is cut off only
					// after the digit parses.
					tempCode = Integer.parseInt(tempText.substring(0,1));
					tempText = tempText.substring(1);
					lessonTypesList.append(tempText, digitImages[tempCode]);
					lessonTypeCodes.addElement(""+tempCode);
				} catch (NumberFormatException ne) {
					// For an entry saved with a space instead of a code, the earlier trim has
					// removed that space, so the first character fails to parse and the whole text
					// becomes the name.
					lessonTypesList.append(tempText, voidImage);
					lessonTypeCodes.addElement("-1");
				}
			}
		}
	} else {
		// With no stored types, the first three names from Labels get codes 0, 1 and 2 and the
		// matching digit icons.
		for (int i=0; i<3; i++){
			lessonTypesList.append(Labels.lessonTypeNames[i],digitImages[i]);
			lessonTypeCodes.addElement(""+i);
		}
		savedFlags[2] = true;
		lessonTypesChanged = true;
	}
	
	// 2-й список: увеличение значения текущего прогресса
	if (startProgress==true){
		handledData += lessonCount;
		progressScreen.setProgress(handledData);
	}
	
	// Настройки
	if (settingsCount==31){
		// Начальный день
		tempText = settingsStore.readRecord(1).trim();
		// Settings are read only when there are exactly 31 records: 1 start day, 2 start month,
		// 3-9 working days, 10-25 lesson times, 26 alternating weeks, 27-30 display flags, 31
		// lesson label. A bad value keeps the built-in default.
		try {
			tempNumber = Integer.parseInt(tempText);
			if (tempNumber<1 || tempNumber>31)
				throw new NumberFormatException();
			else startDay = tempNumber;
		} catch (NumberFormatException ne){
			hasErrors = true;
		}
		
		// Начальный месяц
		tempText = settingsStore.readRecord(2).trim();
		try {
			tempNumber = Integer.parseInt(tempText);
			// Month counts from 0 like Calendar.MONTH, so the default 8 is the ninth month.
			if (tempNumber<0 || tempNumber>11)
				throw new NumberFormatException();
			else startMonth = tempNumber;
		} catch (NumberFormatException ne){
			hasErrors = true;
		}
		
		// Параметры рабочих дней
		for (int i=0; i<7; i++){
			tempText = settingsStore.readRecord(3+i).trim();
			try {
				tempNumber = Integer.parseInt(tempText);
				// Unlike the other settings, an out-of-range workday value is flagged but still
				// stored; only a value that fails to parse keeps the default.
				if (tempNumber<0 || tempNumber>1)
					hasErrors = true;
				workDays[i] = tempNumber;
			} catch (NumberFormatException ne){
				hasErrors = true;
			}
		}
		
		// Время пар
		for (int i=0; i<=14; i+=2){
			// i steps 0,2,...,14 over the start/end pairs; for example i=4 reads records 14 and 15
			// into period row 2, the third period.
			tempText = settingsStore.readRecord(10+i).trim();
			if (tempText.length()!=5)		// это метод проверки корректности записи
				hasErrors = true;
			else
				lessonTimes[i/2][0] = tempText;
			tempText = settingsStore.readRecord(11+i).trim();
			if (tempText.length()!=5)		// это метод проверки корректности записи
				hasErrors = true;
			else
				lessonTimes[i/2][1] = tempText;
		}
		
		// Признак чередования недель
		tempText = settingsStore.readRecord(26).trim();
		try {
			tempNumber = Integer.parseInt(tempText);
			// 1 turns on the two-week cycle; 0 makes updateTitles set weekNumber to 0.
			if (tempNumber<0 || tempNumber>1)
				throw new NumberFormatException();
			else alternatingWeeks = tempNumber;
		} catch (NumberFormatException ne){
			hasErrors = true;
		}
		
		// Признаки отображения типа занятия, преподавателя, комментария и дня
		tempText = settingsStore.readRecord(27).trim();
		try {
			tempNumber = Integer.parseInt(tempText);
			if (tempNumber<0 || tempNumber>1)
				throw new NumberFormatException();
			else showLessonType = tempNumber;
		} catch (NumberFormatException ne){
			hasErrors = true;
		}
		tempText = settingsStore.readRecord(28).trim();
		try {
			tempNumber = Integer.parseInt(tempText);
			if (tempNumber<0 || tempNumber>1)
				throw new NumberFormatException();
			else showTeacher = tempNumber;
		} catch (NumberFormatException ne){
			hasErrors = true;
		}
		tempText = settingsStore.readRecord(29).trim();
		try {
			tempNumber = Integer.parseInt(tempText);
			if (tempNumber<0 || tempNumber>1)
				throw new NumberFormatException();
			else showComment = tempNumber;
		} catch (NumberFormatException ne){
			hasErrors = true;
		}
		tempText = settingsStore.readRecord(30).trim();
		try {
			tempNumber = Integer.parseInt(tempText);
			if (tempNumber<0 || tempNumber>1)
				throw new NumberFormatException();
			else showDayInfo = tempNumber;
		} catch (NumberFormatException ne){
			hasErrors = true;
		}
		
		// Название пары
		tempText = settingsStore.readRecord(31).trim();
		// An empty label counts as an error and the default "Пара" stays.
		if (tempText.length()<1){
			hasErrors = true;
		} else
			lessonLabel = tempText;
	
	} else {
		// Anything other than 31 records counts as no settings; the defaults stay and are written
		// in full on exit.
		savedFlags[3] = true;
		settingsChanged = true;
	}
	
	// Настройки: увеличение значения текущего прогресса
	if (startProgress==true){
		handledData += settingsCount;
		progressScreen.setProgress(handledData);
	}

	// One alert covers every rejected field from all four stores.
	if (hasErrors){
		new AlertDialog(this, mainList, "Ошибка")
			.showMessage("В прочитанных данных содержатся ошибки! "+
				"Пожалуйста, проверьте корректность настроек программы");
	}
	
	// отображение дней недели с пометками

	refreshDayList();
	// Assigns fixed icons to menu rows by position, so the menu in Labels.menuTitles must have at
	// least 14 entries.
	for (int i = 0; i < 3 ; i++) mainList.set(i,mainList.getString(i),digitImages[i+5]);	// Пары
	mainList.set(3,mainList.getString(3),digitImages[3]);									// Новая запись
	for (int i = 4; i < 10; i++) mainList.set(i,mainList.getString(i),digitImages[2]);		// Преподаватели...
	for (int i = 10; i < 12; i++) mainList.set(i,mainList.getString(i),digitImages[8]);
	for (int i = 12; i < 14; i++) mainList.set(i,mainList.getString(i),digitImages[0]);
	// mainList is made current here only when no error alert was opened above.
	if (!hasErrors) Display.getDisplay(this).setCurrent(mainList);

	// Titles need the settings loaded above, since weekParity uses startDay, startMonth and
	// alternatingWeeks.
	updateTitles();
	editMode = 0;
}

// Обновление списка дней недели
public static void refreshDayList(){
        while (dayLessonsList.size()>0) dayLessonsList.delete(0);
		// Rebuilt from scratch so changes to workDays in the settings show up in the day list.
		for (int i = 0; i < 7; i++)
			if (workDays[i]>0)
				dayLessonsList.append(Labels.weekdayNames[i],null);
}

// Сохранение данных
protected void destroyApp(boolean unconditional) {
	// Writes back only the stores flagged as changed, overwriting records from 1 and blanking any
	// old records past the new end so they read back as empty and are skipped.
	int handledData = 0;
	int count;
	boolean writeData = false;
	
	/* Индекс count указывает на такую запись, с которой начнется запись (в конце
	   каждой выполняется инкремент). */
	
	// Определяем объем работы
	if (recordsChanged){
		// The progress total adds up the items of each store that will be written.
		handledData += days.size();
		writeData = true;
	}
	if (teachersChanged){
		handledData += teachersList.size();
		writeData = true;
	}
	if (lessonTypesChanged){
		handledData += lessonTypesList.size();
		writeData = true;
	}
	if (settingsChanged){
		handledData += 31;
		writeData = true;
	}
	// Applies only when nothing changed; the total is then not used, since no progress screen is
	// made.
	if (handledData==0)
		handledData = days.size()+teachersList.size()+lessonTypesList.size()+31;
	
	// The second ProgressScreen is built here with the total from above, and handledData is then
	// reused as the running count.
	if (writeData==true){	
		// Создание экрана сохранения данных
		progressScreen = null;
		progressScreen = new ProgressScreen(
			this, mainList,
			"Упаковка...", 1, handledData);
		handledData = 0;
		Display.getDisplay(this).setCurrent(progressScreen);
		
		// Данные
		if (recordsChanged){
			// Подготовка хранилища
			dataCount = dataStore.getRecordCount();
			// Example: 3 lessons were stored in 24 records and 2 remain; records 1-16 are
			// rewritten, count ends at 17, and records 17-24 become empty.
			count = 1;
			for (int i=0; i<days.size(); i++){
				// Field order must match the offsets read in startApp: day, flag, subject, room,
				// type, period, teacher, comment.
				dataStore.writeRecord(count++, days.elementAt(i).toString());
				dataStore.writeRecord(count++, flags.elementAt(i).toString());
				dataStore.writeRecord(count++, subjects.elementAt(i).toString());
				dataStore.writeRecord(count++, rooms.elementAt(i).toString());
				dataStore.writeRecord(count++, lessonTypes.elementAt(i).toString());
				dataStore.writeRecord(count++, periods.elementAt(i).toString());
				dataStore.writeRecord(count++, teachers.elementAt(i).toString());
				dataStore.writeRecord(count++, comments.elementAt(i).toString());
				handledData += 8;
				progressScreen.setProgress(handledData);
			}
			// Остаток
			if (count<=dataCount)
				for (int i=count; i<=dataCount; i++)
					dataStore.writeRecord(i,"");
			
			// Closed only after its writes; stores that were not written stay open.
			dataStore.closeStore();
		}
		
		// Список преподавателей
		if (teachersChanged){
			// Подготовка хранилища
			personCount = personsStore.getRecordCount();
			// Teachers are written in the list's current order, so reordering on the list screen
			// persists.
			count = 1;
			for (int i=0; i<teachersList.size(); i++){
				personsStore.writeRecord(count++, teachersList.getString(i));
				handledData++;
				progressScreen.setProgress(handledData);
			}
			// Остаток
			if (count<=personCount)
				for (int i=count; i<=personCount; i++)
					personsStore.writeRecord(i,"");
			
			personsStore.closeStore();
		}
		
		// Список типов занятий
		if (lessonTypesChanged){
			// Подготовка хранилища
			lessonCount = lessonsStore.getRecordCount();
			count = 1;
			int code;
			String lessonType;
			for (int i=0; i<lessonTypesList.size(); i++){
				lessonType = lessonTypesList.getString(i);
				/* Код типа занятия записывается перед названием
				   (пробел, если кода нет) */
				code = Integer.parseInt(lessonTypeCodes.elementAt(i).toString());
				// Code -1 is written as a leading space, which startApp later trims away. Any
				// other code is written as its digit in front of the name, e.g. code 1 with
				// "Практика" gives "1Практика".
				lessonType = (code==-1?" ":""+code)+lessonType;
				lessonsStore.writeRecord(count++, lessonType);
				handledData++;
				progressScreen.setProgress(handledData);
			}
			// Остаток
			if (count<=lessonCount)
				for (int i=count; i<=lessonCount; i++)
					lessonsStore.writeRecord(i,"");
			
			lessonsStore.closeStore();
		}
		
		// Настройки
		if (settingsChanged){
			// Параметры рабочих дней
			settingsStore.writeRecord(1, Integer.toString(startDay));
			settingsStore.writeRecord(2, Integer.toString(startMonth));
			for (int i=0; i<7; i++)
				settingsStore.writeRecord(3+i, Integer.toString(workDays[i]));
			handledData += 9;
			progressScreen.setProgress(handledData);
			// Время пар
			count = 10;
			// Period i's start goes to record 10+2i and its end to record 11+2i, ending at record
			// 25.
			for (int i=0; i<8; i++)
				for (int j=0; j<2; j++)
					settingsStore.writeRecord(count++, lessonTimes[i][j]);
			handledData += 16;
			progressScreen.setProgress(handledData);
			// Остальные параметры
			settingsStore.writeRecord(26, Integer.toString(alternatingWeeks));
			settingsStore.writeRecord(27, Integer.toString(showLessonType));
			settingsStore.writeRecord(28, Integer.toString(showTeacher));
			settingsStore.writeRecord(29, Integer.toString(showComment));
			settingsStore.writeRecord(30, Integer.toString(showDayInfo));
			settingsStore.writeRecord(31, lessonLabel);
			handledData += 6;
			progressScreen.setProgress(handledData);
			
			// Saving happens only here and in exitApp; pauseApp writes nothing.
			settingsStore.closeStore();
		}
	}
}

/**
 * Nothing is released on pause; startApp's early return keeps the in-memory data on resume.
 */
protected void pauseApp() {
}

// Вспомогательные методы для операций с датами
public static boolean isLeapYear(int year){
	// Besides returning the result, it sets February's length in Labels.monthDays, which date
	// walks and checks rely on; it must be called for the right year before monthDays is used.
	if (year%4==0 && year%100!=0 || year%400==0){
		Labels.monthDays[1] = 29;
		return true;
	} else {
		Labels.monthDays[1] = 28;
		return false;
	}
}

/**
 * Pads 0-9 with a leading zero, e.g. 7 gives "07"; values of 10 or more are printed as they are.
 */
public static String twoDigits(int number){
	return ((number<10)?"0"+number:""+number);
}

/**
 * Calls isLeapYear first so February's length matches the given year; month counts from 0.
 */
public final boolean isValidDate(int year, int day, int month){
	isLeapYear(year);
	if (day>=1 && day<=Labels.monthDays[month] && month>=0 && month<=11) return true;
	return false;
}

/**
 * Calendar's DAY_OF_WEEK runs Sunday=1 to Saturday=7; subtracting 1 and turning 0 into 7 gives
 * Monday=1 to Sunday=7.
 */
static int dayOfWeek(int year, int month, int day)
{	Calendar c = Calendar.getInstance();
	c.set(Calendar.YEAR, year);
	c.set(Calendar.MONTH, month);
	c.set(Calendar.DATE, day);
	int weekday = c.get(Calendar.DAY_OF_WEEK) - 1;
	if (weekday==0) weekday = 7;
	return weekday;
}

// Четность недели, отсчитываемой от начальной даты (также задает weekCount)
public final int weekParity(int year, int month, int day)
{
	// Counts weeks, each starting on a Monday, by walking one day at a time from the start date to
	// the given date; weekCount is the 1-based week number and the result is 1 for odd weeks and 2
	// for even ones. The start date itself is always week 1.
	int
		sm = startMonth,
		sd = startDay,
		count = 1,
		wd;

	if (sm==month && sd==day){
		weekCount = 1;
		return 1;
	}
	
	// If the start date comes later in the year than the target, counting begins at the start date
	// in the previous year.
	if (sm>month || sm==month && sd>day)
		year--;
	isLeapYear(year);
	wd = dayOfWeek(year, sm, sd);
	// When the start date is not a Monday, its week is partial: step to the next Monday, which
	// opens week 2, returning week 1 if the target falls before it.
	if (wd!=1){
		while (true){
			sd++;
			if (sd>Labels.monthDays[sm]){
				sd = 1;
				sm++;
				if (sm>11){
					sm = 0;
					year++;
					isLeapYear(year);
				}
			}
			wd++;
			if (wd>7){
				count++;
				wd = 1;
				// Leaves with wd=1 at that Monday; if the target is that Monday, the next loop
				// does not run and count stays 2.
				break;
			}
			if (sm==month && sd==day){
				weekCount = 1;
				return 1;
			}
		}			
	}

	// Example: start on a Wednesday (wd=3); the next Monday is 5 days later and opens week 2. A
	// target 14 days after the start passes one more Monday, so count is 3 and the result is 1.
	while (sm!=month || sd!=day){
		sd++;
		if (sd>Labels.monthDays[sm]){
			sd = 1;
			sm++;
			if (sm>11){
				sm = 0;
				year++;
				isLeapYear(year);
			}
		}
		wd++;
		if (wd>7){
			count++;
			wd = 1;
		}
	}

	weekCount = count;
	return ((count%2)==0?2:1);
}

// Обновление заголовков в соответствии с настройками
public final void updateTitles(){
	// Reads the clock and refreshes the date fields and the list titles; it is called before any
	// action that needs today's weekday or week number.
	Calendar calendar = Calendar.getInstance();
	hour = calendar.get(Calendar.HOUR_OF_DAY);
	minute = calendar.get(Calendar.MINUTE);
	month = calendar.get(Calendar.MONTH);
	day = calendar.get(Calendar.DATE);
	// Same Monday=1 to Sunday=7 conversion as dayOfWeek.
	weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
	if (weekday==0) weekday = 7;
	year = calendar.get(Calendar.YEAR);
	// Called for its side effect on weekCount as well; weekText below uses weekCount from this
	// call.
	weekNumber = weekParity(year, month, day);

	weekText = ""+ weekCount;
	// Without alternating weeks weekNumber becomes 0, which later screens and new lessons use as
	// "no week".
	if (alternatingWeeks>0)
		weekText += "["+weekNumber+"]";
	else
		weekNumber = 0;
	// Title reads e.g. "05.10.07,<day>,3[1]н.": day, month+1 (Calendar months count from 0), last
	// two digits of the year, weekday name and week text.
	weekdayName = Labels.weekdayTitles[weekday-1];
	
	// Заголовок формы
	titleText = twoDigits(day)+"."+twoDigits(month+1)+"."+twoDigits(year%100)+","+weekdayName+","+weekText+"н.";
	
	// Основной список
	mainList.setTitle(titleText);
	
	// Список дней недели
	 dayLessonsList.setTitle(Labels.menuTitles[2]+" ["+weekdayName+"]");
	
	// Список недель
	weekList.setTitle("Неделя "+weekText);
}

// Обозначение дня
public static String dayLabel(){

	// Shows the week only when weeks alternate, since selectedWeek is 0 otherwise.
	String label = Labels.weekdayNames[selectedWeekday-1];
	if (alternatingWeeks>0)
		return label+", "+selectedWeek+" нед.";
	else
		return label;
}

// Выход с сохранением данных
public final void exitApp(){
     // Saving must finish before notifyDestroyed, after which the MIDlet is not run again.
     destroyApp(true);
     notifyDestroyed();
}

// Обработка событий
public void commandAction(Command c, Displayable d) {
	// Selections go by editMode: 0 is the main menu, 1 the day list, 2 the week list; the Back
	// command steps one level back.
	if (c==List.SELECT_COMMAND){
		if (editMode==0){
			switch (mainList.getSelectedIndex()) {
				case 0:
					updateTitles();
					// Today's schedule opens only on a working day; otherwise the pick does
					// nothing.
					if (workDays[weekday-1]>0) {
								ScheduleList sl = new ScheduleList(this,mainList,Labels.menuTitles[0],weekNumber,weekday,true);
								sl.show();
					}
					break;
				case 1:
					// переход на следующий день недели
					updateTitles();
					// Shows the next day; moving past Sunday goes to Monday and switches
					// weekNumber between 1 and 2.
					selectedWeekday = weekday;
					if (selectedWeekday==7) {
						// при достижении воскресенья переносим и неделю
						weekNumber = (weekNumber==1?2:1);
						selectedWeekday = 1;
					} else selectedWeekday++;
					if (workDays[selectedWeekday-1]>0) {
								ScheduleList sl = new ScheduleList(this,mainList,Labels.menuTitles[1],weekNumber,selectedWeekday);
								sl.show();
					}
					break;
				case 2:
					// редактирование
					editMode = 1;		// предпочитает день недели
					updateTitles();
					if (firstStart){
						// Preselects today in the day list on the first visit only; matching by
						// name is needed because the list holds only working days.
						String s = Labels.weekdayNames[weekday-1];
						for (int i=0; i<dayLessonsList.size(); i++)
							if (dayLessonsList.getString(i).equals(s)){
								dayLessonsList.setSelectedIndex(i,true);
								break;
							};
						firstStart = false;
					}
					Display.getDisplay(this).setCurrent(dayLessonsList);
					break;
				case 3:
					// добавление в конец
					updateTitles();
					// по умолчанию, новая пара 1 и заполнения постоянных полей
					days.addElement(""+weekday);
					flags.addElement((alternatingWeeks>0)?(""+weekNumber):"0");
					subjects.addElement(Labels.defaultSubject);
					rooms.addElement(Labels.defaultRoom);
					lessonTypes.addElement("");
					periods.addElement(Labels.defaultPeriod);
					teachers.addElement("");
					comments.addElement("");
					RecordForm newrf = new RecordForm(this,
						mainList, "Новая запись", weekNumber, weekday, days.size()-1, true);
					newrf.show();
					break;
				case 4:
					// редактировать начало 1 недели
					StartDateEditor sde = new StartDateEditor(this, mainList, Labels.menuTitles[4]);
					sde.show();
					break;
				case 5:
					// редактировать время пар
					LessonTimesEditor lte = new LessonTimesEditor(this, mainList, Labels.menuTitles[5]);
					lte.show();
					break;
				case 6:
					// редактировать настройки
					SettingsEditor se = new SettingsEditor(this, mainList, Labels.menuTitles[6]);
					se.show();
					break;
				case 7:
					// сортировать список типов занятий
					RecordListScreen lts = new RecordListScreen(this,
						mainList, Labels.menuTitles[7], lessonTypesList, 1, lessonTypeCodes);
					lts.show();
					break;
				case 8:
					// сортировать список учителей
					RecordListScreen ls = new RecordListScreen(this,
						mainList, Labels.menuTitles[8], teachersList, 0);
					ls.show();
					break;
				case 9:
					LessonForm acf = new LessonForm(this,
						mainList, Labels.menuTitles[9]);
					acf.show();
					break;
				case 10:
					// информация о редактировании расписания
					new AlertDialog(this,
						mainList, Labels.menuTitles[10]).showMessage(
						"Редактируемое расписание занятий.\n"+
						"Выберите из списков день, чтобы ввести для него новую пару "+
						"или просмотреть существующие. Выберите пару, чтобы просмотреть, "+
						"удалить или изменить ее.\nНастройки см. в 5-10 пунктах меню");
					break;
				case 11:
					// информация о программе
					new AlertDialog(this,
						mainList, Labels.menuTitles[11]).showMessage(
						"Расписание\nLocale: RU\nv. 2.1.2 (free)\n(C) Ivan (ivan@mail.example)\n"+
						"Мои мидлеты можно скачать на midlets.example");
					break;
				case 12:
					// подтверждение удаления всех данных
					warningForm = new Form("Предупреждение");
					// yesCommand and noCommand come back to this same listener and are handled in
					// the branches below.
					warningForm.addCommand(noCommand);
					warningForm.addCommand(yesCommand);
					warningItem = new StringItem("", "Вы действительно хотите удалить "+
						"ВСЕ записи о занятиях, списки и настройки? При ответе ДА все данные"+
						" будут удалены, а мидлет завершен.");
					warningForm.append(warningItem);
					warningForm.setCommandListener(this);
					Display.getDisplay(this).setCurrent(warningForm);
					break;
				case 13:
					// выход из программы
					exitApp();
					break;
			}
		}
		else
			if (editMode==1){
				// Turns the chosen row's name back into a weekday number 1-7.
				String s = dayLessonsList.getString(dayLessonsList.getSelectedIndex());
				for (int i=0; i<7; i++)
					if (s.equals(Labels.weekdayNames[i])){
						selectedWeekday = i+1;
						break;
					}
				// Without alternating weeks the week step is skipped and week 0 is passed on.
				if (alternatingWeeks<=0){
					editMode = 0;
					selectedWeek = 0;
					ScheduleList sl = new ScheduleList(this,
						mainList, dayLabel(), selectedWeek,selectedWeekday);
					sl.show();
				}
				else {
					editMode = 2;		// предпочитает неделю
					// помечаем текущую неделю, если только входим
					if (weekPickFirst) {
						// weekNumber is 1 or 2 here because weeks alternate, so the row index is
						// weekNumber-1.
						weekList.setSelectedIndex(weekNumber-1,true);
						weekPickFirst = false;
					}
					Display.getDisplay(this).setCurrent(weekList);
				}
			}
			else
				if (editMode==2){
					editMode = 0;
					// editMode returns to 0 before the schedule opens, so the next selection is
					// read as a main menu pick.
					selectedWeek = weekList.getSelectedIndex()+1;
					ScheduleList sl = new ScheduleList(this,
						mainList, dayLabel(), selectedWeek, selectedWeekday);
					sl.show();
				}		
	}
	else
	if (c==exitCommand)
		exitApp();
	else
	if (c==backCommand){
		// In mode 0 Back does nothing, since the main menu carries only the Exit command.
		if (editMode==1){
			editMode = 0;
			Display.getDisplay(this).setCurrent(mainList);
		}
		else
			if (editMode==2){
				editMode = 1;
				Display.getDisplay(this).setCurrent(dayLessonsList);
			}
	}
	else
	if (c==yesCommand){
		// удаляются хранилища, в которых при запуске были данные
		if (!savedFlags[0]){
			// A store is deleted only when closeStore returns true.
			if (dataStore.closeStore()){
				dataStore.deleteStore();
				recordsChanged = false;
			}
		}
		if (!savedFlags[1]){
			if (personsStore.closeStore()){
				personsStore.deleteStore();
				teachersChanged = false;
			}
		}
		if (!savedFlags[2]){
			if (lessonsStore.closeStore()){
				lessonsStore.deleteStore();
				lessonTypesChanged = false;
			}
		}
		if (!savedFlags[3]){
			if (settingsStore.closeStore()){
				settingsStore.deleteStore();
				settingsChanged = false;
			}
		}
		// All flags are cleared, including for stores that were empty at start, so the exitApp
		// below writes nothing back.
		recordsChanged = teachersChanged = lessonTypesChanged = settingsChanged = false;
		Display.getDisplay(this).setCurrent(mainList);
		exitApp();
	}
	else
	if (c==noCommand)
		Display.getDisplay(this).setCurrent(mainList);
}

	// первая буква делается заглавной, остальные - строчными
	static public String normalizeName(String s){
		// Turns the first character to upper case and the rest to lower case by position in two
		// matching character tables; characters in neither table stay as they are. Example:
		// "мАТЕМАТИКА" gives "Математика".
		String small = "abcdefghijklmnopqrstuvwxyzабвгдеёжзийклмнопрстуфхцчшщъыьэюяя",
		BIG = "ABCDEFGHIJKLMNOPQRSTUVWXYZАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯЯ";
		if (s.length()<1) return "";
		String l = s.substring(0,1), u;
		// The first character's position is found now, but it is only replaced after the loop.
		int i = small.indexOf(l);
		for (int j=1; j<s.length(); j++){
			// Both branches give the single character at j.
			l = (j<s.length()-1?s.substring(j,j+1):s.substring(j));
			int k = BIG.indexOf(l);
			// u is the rest of the string after position j.
			u = (j<s.length()-1?s.substring(j+1):"");	// остаток строки
			// Each swap puts one character in place of one, so the length and the positions used
			// by later steps do not change.
			if (k>-1)
				s = s.substring(0,j)+small.substring(k,k+1)+u;
		}
		// Runs last, so the loop, which starts at 1, never touches the first character.
		if (i>-1) s = BIG.substring(i,i+1)+s.substring(1);
		return s;
	}
}
