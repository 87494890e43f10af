// Значения для заполнения новой записи и тексты редактора записи
final class Defaults {
    // Последние сохраненные значения (их задает RecordForm)
    static String lastSubject = Labels.defaultSubject;
    static String lastRoom = Labels.defaultRoom;
    static String lastPeriod = Labels.defaultPeriod;
    static String[] fieldLabels = Labels.fieldLabels;
    static String[] dayNames = Labels.dayNames;
    static String[] weekNames = Labels.weekTitles;
}
