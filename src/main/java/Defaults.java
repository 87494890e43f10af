// Значения для заполнения новой записи
final class Defaults {
    // Последние сохраненные значения (их задает RecordForm)
    static String lastSubject = Labels.defaultSubject;
    static String lastRoom = Labels.defaultRoom;
    static String lastPeriod = Labels.defaultPeriod;
}
