import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

/**
 * Runs each test on a new phone: the program's classes and MicroEmulator are loaded anew, as a
 * phone starts a new VM for every start of the program. The helpers drive the screen on show as a
 * user's keys would.
 */
public class Phone extends BlockJUnit4ClassRunner {
    static midlet app;

    public Phone(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    protected Statement methodInvoker(final FrameworkMethod method, Object test) {
        return new Statement() {
            public void evaluate() throws Throwable {
                System.setProperty("user.home", Files.createTempDirectory(Paths.get("target"), "phone").toString());
                Class<?> c = newPhone().loadClass(method.getDeclaringClass().getName());
                call(c.getMethod(method.getName()), c.getConstructor().newInstance());
            }
        };
    }

    private static ClassLoader newPhone() throws Exception {
        String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[path.length];
        for (int i = 0; i < path.length; i++) {
            urls[i] = new File(path[i]).toURI().toURL();
        }
        ClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        return loader;
    }

    private static Object call(Method m, Object target, Object... args) throws Throwable {
        try {
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Starts the program; kept stores are files under user.home, the others live in memory. The
     * emulator's repaint from the starting thread can race with its event thread and stop the start
     * (EventDispatcher.put); then the program is started again, as a user would.
     */
    static midlet start(boolean keepStores) throws Exception {
        System.setProperty("java.awt.headless", "true");
        for (int i = 0; i < 3 && !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof midlet); i++) {
            org.microemu.app.Headless.main(new String[] {"--rms", keepStores ? "file" : "memory",
                    "--appclassloader", "system", "midlet"});
        }
        app = (midlet) org.microemu.MIDletBridge.getCurrentMIDlet();
        return app;
    }

    /** Runs the static method step of the given test class on the next start of the phone. */
    static void nextStart(Class<?> testClass, String step) throws Throwable {
        call(newPhone().loadClass(testClass.getName()).getMethod(step), null);
    }

    /** The screen on show, once the phone has handled all that is queued. */
    static Displayable screen() throws Exception {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(app).callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            done.await(10, TimeUnit.SECONDS);
        }
        return Display.getDisplay(app).getCurrent();
    }

    interface Action {
        void run() throws Throwable;
    }

    /**
     * Runs action on the phone's event thread, where keys and commands arrive; the emulator's
     * repaints are not safe from other threads.
     */
    static void onPhone(final Action action) throws Throwable {
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(app).callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    static void press(String label) throws Throwable {
        final Displayable d = screen();
        Vector commands = (Vector) call(Displayable.class.getDeclaredMethod("getCommands"), d);
        for (int i = 0; i < commands.size(); i++) {
            final Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                onPhone(() -> listener(d).commandAction(c, d));
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d.getTitle());
    }

    static boolean offers(String label) throws Throwable {
        Vector commands = (Vector) call(Displayable.class.getDeclaredMethod("getCommands"), screen());
        for (int i = 0; i < commands.size(); i++) {
            if (((Command) commands.elementAt(i)).getLabel().equals(label)) {
                return true;
            }
        }
        return false;
    }

    private static CommandListener listener(Displayable d) throws Throwable {
        return (CommandListener) call(Displayable.class.getDeclaredMethod("getCommandListener"), d);
    }

    /** Moves the selection of the list on show to index. */
    static void select(int index) throws Throwable {
        List list = (List) screen();
        onPhone(() -> list.setSelectedIndex(index, true));
    }

    /** Selects the list entry at index, as the select key does. */
    static void pick(int index) throws Throwable {
        select(index);
        List list = (List) screen();
        onPhone(() -> listener(list).commandAction(List.SELECT_COMMAND, list));
    }

    static void pick(String entry) throws Throwable {
        int i = items().indexOf(entry);
        if (i < 0) {
            throw new AssertionError("no entry " + entry + " in " + items());
        }
        pick(i);
    }

    static java.util.List<String> items() throws Exception {
        List list = (List) screen();
        java.util.List<String> items = new java.util.ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            items.add(list.getString(i));
        }
        return items;
    }

    /** Writes text into the text field at index of the form on show, or into the text box. */
    static void type(int index, String text) throws Throwable {
        Displayable d = screen();
        if (d instanceof TextBox) {
            onPhone(() -> ((TextBox) d).setString(text));
        } else {
            onPhone(() -> ((TextField) ((Form) d).get(index)).setString(text));
        }
    }

    /** Ticks the entries of the choice group at index of the form on show. */
    static void tick(int index, boolean... ticked) throws Throwable {
        ChoiceGroup group = (ChoiceGroup) ((Form) screen()).get(index);
        onPhone(() -> group.setSelectedFlags(ticked));
    }

    /** Chooses entry of the exclusive choice group at index of the form on show. */
    static void choose(int index, int entry) throws Throwable {
        ChoiceGroup group = (ChoiceGroup) ((Form) screen()).get(index);
        onPhone(() -> group.setSelectedIndex(entry, true));
    }

    /** Sets the time field at index of the form on show. */
    static void time(int index, int hour, int minute) throws Throwable {
        Calendar time = Calendar.getInstance();
        time.setTime(new Date(0));
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        DateField field = (DateField) ((Form) screen()).get(index);
        onPhone(() -> field.setDate(time.getTime()));
    }


    /** Picks entry of the main menu, which must be on show. */
    static void menu(int entry) throws Throwable {
        if (screen() != midlet.mainList) {
            throw new AssertionError("not on the main menu: " + screen().getTitle());
        }
        pick(entry);
    }
}
