package com.branorio.pdnaex;

import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.HardwareDevice;
import com.branorio.pdnaex.hwmodel.HostPC;
import com.branorio.pdnaex.hwmodel.IOModule;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.RunnableBusDevice;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.network.NetworkAddressRange;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.stubs.IomStandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.Consumer;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Runs the program as its start class does, in demo mode or in normal mode against the IOM
 * stand-in, and answers the dialogs it opens. Each test class runs in a JVM of its own.
 */
final class ProgramDriver {
    /** The messages of the option panes that were answered, in order. */
    static final List<String> sMessages = new ArrayList<>();
    /** The option that the next option panes are answered with (a JOptionPane value). */
    static volatile Object sAnswer = JOptionPane.OK_OPTION;
    /** The file that the next file choosers pick. */
    static volatile File sFile;
    /** The passwords that the next password dialogs are given; an empty queue cancels them. */
    static final Deque<String> sPasswords = new ConcurrentLinkedDeque<>();
    /** Answers the program's own dialogs (not option panes, file choosers or password dialogs). */
    static volatile Consumer<JDialog> sDialogHandler;
    /** Exceptions that reached no handler, on any thread. */
    static final List<Throwable> sErrors = new ArrayList<>();

    private ProgramDriver() {
    }

    /** Demo mode: must run before anything touches PdxNetwork. */
    static void useDemoMode() {
        System.setProperty("demo", "true");
    }

    /** Normal mode: starts a stand-in and points the Address Ranges setting at it. */
    static IomStandIn useStandIn(String password, boolean locked, String... layers) throws Exception {
        IomStandIn standIn = new IomStandIn(InetAddress.getLoopbackAddress(), 0, 0x2008, 4321, "IOM_StandIn",
                layers, password, locked);
        Preferences prefs = Preferences.userNodeForPackage(NetworkAddressRange.class);
        prefs.putInt("Address_Range_Count", 1);
        prefs.put("Address_Range_0",
                new NetworkAddressRange(InetAddress.getLoopbackAddress(), null, standIn.getPort()).toString());
        prefs.flush();
        return standIn;
    }

    /** Starts the program as PdxApp does and waits for the first scan to fill the tree. */
    static PdxMainFrame start() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();
            synchronized (sErrors) {
                sErrors.add(e);
            }
        });
        answerDialogs();
        PdxApp.main(new String[0]);
        waitFor(() -> PdxMainFrame.getInstance() != null && onEdt(() -> host().hasIOModules()));
        return PdxMainFrame.getInstance();
    }

    static HostPC host() throws Exception {
        return (HostPC) field(PdxMainFrame.getInstance(), "mHostPC");
    }

    static IOModule iom() throws Exception {
        return onEdt(() -> host().getIOModules()[0]);
    }

    /** Selects the device in the tree, as a click on its node does. */
    static void select(HardwareDevice device) throws Exception {
        onEdt(() -> {
            JTree tree = (JTree) field(field(PdxMainFrame.getInstance(), "mDevTree"), "mTree");
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            for (Enumeration<?> e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if (node.getUserObject() == device)
                    tree.setSelectionPath(new TreePath(node.getPath()));
            }
            return null;
        });
    }

    static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out; messages: " + sMessages);
            Thread.sleep(50);
        }
    }

    /** Answers every dialog the program shows, once each, on the event thread. */
    private static void answerDialogs() {
        Set<Window> handled = Collections.newSetFromMap(new IdentityHashMap<>());
        Thread answerer = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                SwingUtilities.invokeLater(() -> {
                    handled.removeIf(w -> !w.isShowing());
                    for (Window w : Window.getWindows()) {
                        if (w.isShowing() && w instanceof JDialog && handled.add(w))
                            answer((JDialog) w);
                    }
                });
            }
        }, "dialog answerer");
        answerer.setDaemon(true);
        answerer.start();
    }

    private static void answer(JDialog dialog) {
        JFileChooser chooser = find(dialog, JFileChooser.class);
        JOptionPane pane = find(dialog, JOptionPane.class);
        if (dialog instanceof PasswordDialog) {
            String password = sPasswords.poll();
            if (password != null)
                find(dialog, JPasswordField.class).setText(password);
            button(dialog, password != null ? "OK" : "Cancel").doClick(0);
        } else if (chooser != null) {
            chooser.setSelectedFile(sFile);
            chooser.approveSelection();
        } else if (pane != null) {
            synchronized (sMessages) {
                sMessages.add(String.valueOf(pane.getMessage()));
            }
            pane.setValue(sAnswer);
            dialog.setVisible(false);
        } else if (sDialogHandler != null) {
            sDialogHandler.accept(dialog);
        }
    }

    /** Picks a menu item of the main window, as a click on it does. */
    static void menu(String text) throws Exception {
        onEdt(() -> {
            JMenuItem item = menuItem(text);
            if (!item.isEnabled())
                throw new AssertionError(text + " is disabled");
            item.doClick(0);
            return null;
        });
    }

    /** Opens each menu, as a user does, until it finds the item. */
    static JMenuItem menuItem(String text) {
        JMenuBar bar = PdxMainFrame.getInstance().getJMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++) {
            bar.getMenu(m).setSelected(true);
            bar.getMenu(m).setSelected(false);
            for (Component item : bar.getMenu(m).getMenuComponents()) {
                if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText()))
                    return (JMenuItem) item;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    static JButton button(Component root, String text) {
        for (JButton button : findAll(root, JButton.class))
            if (text.equals(button.getText()))
                return button;
        return null;
    }

    static <T extends Component> List<T> findAll(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents())
                found.addAll(findAll(child, type));
        }
        return found;
    }

    static <T extends Component> T find(Component root, Class<T> type) {
        List<T> found = findAll(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * A layer job as a user runs it: the panel opens, the settings are stored and reloaded (the
     * channel names shown again, where the layer keeps them on the device), and the inputs are
     * read by the layer's own scheme.
     */
    static void runLayerJob(DeviceLayer layer, boolean keepsNames) throws Exception {
        select(layer);
        String[] names = layer.getChannelNames();
        for (int i = 0; i < names.length; i++)
            names[i] = "N" + i;
        onEdt(() -> {
            layer.setChannelNames(names.clone());
            return null;
        });
        if (onEdt(() -> menuItem("Store Config").isEnabled()))
            menu("Store Config");
        onEdt(() -> {
            String[] other = new String[names.length];
            Arrays.fill(other, "X");
            layer.setChannelNames(other);
            return null;
        });
        menu("Reload Config");
        if (keepsNames && !Arrays.equals(names, layer.getChannelNames()))
            throw new AssertionError(layer.getModelName() + " names " + Arrays.toString(layer.getChannelNames()));
        if (layer instanceof InputDevice && ((InputDevice) layer).canReadInputData()) {
            InputDevice input = (InputDevice) layer;
            switch (input.getInputReadScheme()) {
                case SINGLE:
                    menu("Read Input Data");
                    break;
                case TOGGLE:
                    menu("Start Reading Input Data");
                    waitFor(input::hasInputData);
                    menu("Stop Reading Input Data");
                    break;
                case AUTO:
                    waitFor(input::hasInputData);
                    break;
            }
            if (!input.hasInputData())
                throw new AssertionError(layer.getModelName() + " has no input data");
        }
        if (!sMessages.isEmpty() || !sErrors.isEmpty())
            throw new AssertionError(layer.getModelName() + ": " + sMessages + sErrors);
    }

    /** At the main window's default size, each scroll pane of the layer's panel is as wide as its view. */
    static void assertChannelsShowWhole(DeviceLayer layer) throws Exception {
        select(layer);
        onEdt(() -> {
            PdxMainFrame.getInstance().setSize(800, 600);
            PdxMainFrame.getInstance().validate();
            JSplitPane splitter = (JSplitPane) field(PdxMainFrame.getInstance(), "mMainSplitter");
            for (JScrollPane pane : findAll(splitter.getRightComponent(), JScrollPane.class)) {
                int viewWidth = pane.getViewport().getView().getPreferredSize().width;
                if (pane.isShowing() && pane.getViewport().getWidth() < viewWidth)
                    throw new AssertionError(layer.getModelName() + " pane " + pane.getViewport().getWidth() + " < " + viewWidth);
            }
            return null;
        });
    }

    /** The layer's config document, dumped, read back and loaded, gives the same document. */
    static void assertConfigRoundTrip(DeviceLayer layer) throws Exception {
        String saved = onEdt(() -> layer.makeStorableConfig().toYamlStr());
        onEdt(() -> {
            layer.loadStorableConfig(StorableConfig.newFromYamlStr(saved));
            return null;
        });
        String again = onEdt(() -> layer.makeStorableConfig().toYamlStr());
        if (!saved.equals(again))
            throw new AssertionError(layer.getModelName() + " config changed:\n" + saved + "\n" + again);
    }

    /** The started device runs a while, then Stop stops it. */
    static void assertRunsThenStops(RunnableBusDevice device) throws Exception {
        if (!device.isBusRunning())
            throw new AssertionError(device + " did not start");
        Thread.sleep(300);
        onEdt(() -> {
            device.stopBusRunning();
            return null;
        });
        if (device.isBusRunning())
            throw new AssertionError(device + " did not stop");
    }

    /** The simple class names of the IOM's layers, in slot order. */
    static List<String> layerClasses() throws Exception {
        List<String> classes = new ArrayList<>();
        for (DeviceLayer layer : iom().getDeviceLayers())
            classes.add(layer.getClass().getSimpleName());
        return classes;
    }

    static PdxNetwork network() {
        return PdxNetwork.getInstance();
    }
}
