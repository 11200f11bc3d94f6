/*
 * Swing window that lists the URL configurations held by a message server, shows the selected
 * entry in a form, and sends button clicks to inherited helpers that add, modify, delete or start
 * configs. The first window built creates a static server that every later window reuses. That
 * first window also hands the server to HxttDriver as its transaction watcher, starts it if it is
 * not ready, and registers itself. Every window then subscribes as a listener and fills its list.
 * main turns command-line arguments into a mode, host, port, autoLoginReg and config file before
 * building the window.
 */
package com.valsalia.sql.admin;

import com.caigen.msg.ServerMode;
import com.caigen.msg.UrlConfig;
import com.caigen.msg.server.MessageServer;
import com.caigen.msg.server.ServerListener;
import com.valsalia.gui.admin.AdminFrame;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.server.PortSocketFactory;
import com.valsalia.swing.util.IconListCellRenderer;
import com.valsalia.swing.util.IconProvider;

import java.rmi.server.RMISocketFactory;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;

/**
 * Admin is an application to set url configs or server configs.
 */
public class Admin extends AdminFrame
{
    /**
     * Shared by every Admin window: the first constructor stores the server it built here, and
     * later constructors pass this one to the superclass instead of creating another.
     */
    private static MessageServer sharedServer;

    /**
     * Screen position for the next monitor window; each new monitor shifts both offsets by 10 so
     * windows cascade, e.g. (10,10), then (20,20), then (30,30); they are never reset.
     */
    int windowOffsetX = 10;
    int windowOffsetY = 10;

    /**
     * configList is assigned in initComponents, which runs after the superclass constructor, so
     * this returns null if called during super(...).
     */
    @Override
    protected JList getConfigList()
    {
        return configList;
    }

    @Override
    protected JButton getStartButton()
    {
        return startButton;
    }

    /**
     * A null event means the call did not come from the list, so the list is repainted to refresh
     * the checked/unchecked icons that the renderer computes from the server's active state.
     */
    @Override
    protected void updateControls(ListSelectionEvent e)
    {
        // Repaint the config list when called without an event.
        if (e == null)
        {
            configList.repaint();
        }

        UrlConfig config = getSelectedConfig();
        // With no selection only the text fields and the monitor button change; start, delete and
        // modify keep whatever enabled state they had before.
        if (config == null)
        {
            viewMonitorButton.setEnabled(false);
            urlNameField.setText("");
            urlInfoField.setText("");
            logToField.setText("");
        }
        else
        {
            viewMonitorButton.setEnabled(true);

            urlNameField.setText(config.getUrlName());
            urlInfoField.setText(config.getUrlInfo());
            autoRunRadio.setSelected(config.isAutoRun());
            logServerMessageCheck.setSelected(config.isLogServerMessage());
            // The Log To path is shown only when server-message logging is on; otherwise the field
            // is blanked even if the config stores a path.
            if (config.isLogServerMessage())
                logToField.setText(config.getLogTo());
            else
                logToField.setText("");

            // Embedded configs get a disabled "Stop Server" button but stay deletable and
            // modifiable; other configs toggle between Start and Stop and disable delete and
            // modify while running. If a config query throws, the buttons keep whatever was set
            // before the failure.
            try
            {
                if (config.isEmbedded())
                {
                    startButton.setEnabled(false);
                    startButton.setText("Stop Server");
                    startButton.setEnabled(false);
                    startButton.setToolTipText("Embedded URl cannot stop ");
                    deleteButton.setEnabled(true);
                    modifyButton.setEnabled(true);
                }
                else
                {
                    startButton.setEnabled(true);
                    startButton.setToolTipText(null);
                    if (config.isRunning())
                    {
                        startButton.setText("Stop Server");
                        deleteButton.setEnabled(false);
                        modifyButton.setEnabled(false);
                    }
                    else
                    {
                        startButton.setText("Start Server");
                        deleteButton.setEnabled(true);
                        modifyButton.setEnabled(true);
                    }
                }

            }
            catch (Exception ex)
            {
            }

        }

    }

    /**
     * The model holds only URL names, so the renderer looks each name up again on the server for
     * every paint to decide its icon.
     */
    private void populateList()
    {
        // Populate the config list.
        configModel.removeAllElements();
        Object c[] = getServerManager().getConfigs();
        for (int i = 0; i < c.length; i++)
        {
            configModel.addElement(((UrlConfig) c[i]).getUrlName());
        }

        configList.setModel(configModel);
        configList.setCellRenderer(new IconListCellRenderer(new IconProvider()
        {
            @Override
            public ImageIcon getIcon(JList list, Object checkData,
                    int checkIndex, boolean isSelected,
                    boolean cellHasFocus)
            {
                boolean bActive = false;
                // A negative index or a name the server no longer knows, e.g. one deleted since
                // the model was filled, renders as unchecked.
                if (checkIndex >= 0)
                {
                    UrlConfig config = getServerManager().getConfig(
                            (String) configModel.getElementAt(checkIndex));
                    if (config != null)
                        bActive = getServerManager().isActive(config);
                }

                return bActive ? IconSet.checkedIcon : IconSet.uncheckedIcon;
            }
        })
        {
        });

        // Selecting the first entry fires the selection listener added in initComponents, which
        // fills the form; with no configs nothing is selected and the buttons keep their
        // initComponents defaults.
        if (c.length > 0)
            configList.setSelectedIndex(0);
    }

    /**
     * Creates new form Admin
     */
    public Admin() throws java.sql.SQLException
    {
        this(0, null, null, null, null, null);
    }

    /**
     * When sharedServer already exists, every argument is ignored and the existing server is
     * reused.
     */
    private Admin(int mode, String configFile, String host, String port,
            String autoLoginReg, String socketClass) throws java.sql.SQLException
    {
        // The choice must be written inline because super(...) has to be the first statement; the
        // arguments reach ServerFactory.create only when no server exists yet.
        super(sharedServer != null ? sharedServer
                : ServerFactory.create(mode, host, port, autoLoginReg,
                        socketClass, configFile, new ConfigSource()));

        // The one-time setup runs only for the first window; later windows skip it.
        if (sharedServer == null)
        {
            sharedServer = getServerManager();

            HxttDriver.setTransactionWatcher(sharedServer);
            if (!getServerManager().isReady())
            {
                // Make sure Server is started .
                MessageServer.startIfNeeded(getServerManager());
            }

            getServerManager().registerFrame(this);
        }

        // initComponents must come before populateList, which needs configList to be non-null.
        // setSize then replaces the size that pack chose with 615x300.
        initComponents();
        this.setSize(615, 300);

        try
        {
            // Any exception here, including a failed cast, is ignored, and the window still opens
            // without server notifications.
            getServerManager().addListener((ServerListener) this);
        }
        catch (Exception err)
        {
        }

        populateList();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        buttonGroup = new javax.swing.ButtonGroup();
        configServerLabel = new javax.swing.JLabel();
        mainPanel = new javax.swing.JPanel();
        listScrollPane = new javax.swing.JScrollPane();
        configList = new javax.swing.JList();
        centerPanel = new javax.swing.JPanel();
        formPanel = new javax.swing.JPanel();
        urlNameLabel = new javax.swing.JLabel();
        urlNameField = new javax.swing.JTextField();
        urlInfoLabel = new javax.swing.JLabel();
        urlInfoField = new javax.swing.JTextField();
        autoStartLabel = new javax.swing.JLabel();
        logInfoLabel = new javax.swing.JLabel();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        logArea = new javax.swing.JTextArea();
        autoRunRadio = new javax.swing.JRadioButton();
        notAutoRunRadio = new javax.swing.JRadioButton();
        logServerMessageCheck = new javax.swing.JCheckBox();
        logToField = new javax.swing.JTextField();
        logToLabel = new javax.swing.JLabel();
        startButton = new javax.swing.JButton();
        viewMonitorButton = new javax.swing.JButton();
        modifyButton = new javax.swing.JButton();
        spacerPanel = new javax.swing.JPanel();

        // Closing disposes only this window; the static server and any other windows stay alive.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Config the url setting");
        setResizable(false);
        configServerLabel.setText("Config Server ");
        getContentPane().add(configServerLabel, java.awt.BorderLayout.NORTH);

        mainPanel.setLayout(new java.awt.BorderLayout());

        // The list's preferred width of 120 sets the WEST column width; BorderLayout stretches the
        // height, so the value 3 has no visible effect.
        listScrollPane.setPreferredSize(new java.awt.Dimension(120, 3));
        configList.addListSelectionListener(new javax.swing.event.ListSelectionListener()
        {
            @Override
            public void valueChanged(javax.swing.event.ListSelectionEvent evt)
            {
                onSelectionChanged(evt);
            }
        });
        listScrollPane.setViewportView(configList);
        mainPanel.add(listScrollPane, java.awt.BorderLayout.WEST);

        // With null layouts every child needs explicit setBounds, or it is drawn with zero size.
        centerPanel.setLayout(null);
        formPanel.setLayout(null);
        urlNameLabel.setText("URL Name");
        formPanel.add(urlNameLabel);
        urlNameLabel.setBounds(0, 0, 80, 20);
        formPanel.add(urlNameField);
        urlNameField.setBounds(80, 0, 200, 20);
        urlInfoLabel.setText("URL Info");
        formPanel.add(urlInfoLabel);
        urlInfoLabel.setBounds(0, 32, 80, 20);
        formPanel.add(urlInfoField);
        urlInfoField.setBounds(80, 32, 380, 20);
        autoStartLabel.setText("Auto Start ");
        formPanel.add(autoStartLabel);
        autoStartLabel.setBounds(0, 64, 80, 20);
        logInfoLabel.setText("Log Info");
        formPanel.add(logInfoLabel);
        logInfoLabel.setBounds(0, 96, 80, 20);
        deleteButton.setText("Delete Config");
        deleteButton.setEnabled(false);
        deleteButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
        deleteButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onDeleteClicked(evt);
            }
        });

        formPanel.add(deleteButton);
        deleteButton.setBounds(330, 164, 120, 22);
        addButton.setText("Add Config");
        addButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
        addButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onAddClicked(evt);
            }
        });

        formPanel.add(addButton);
        addButton.setBounds(16, 164, 120, 22);
        formPanel.add(logArea);
        logArea.setBounds(0, 0, 2, 20);
        buttonGroup.add(autoRunRadio);
        autoRunRadio.setText("Auto Run");
        formPanel.add(autoRunRadio);
        autoRunRadio.setBounds(74, 60, 88, 23);
        buttonGroup.add(notAutoRunRadio);
        notAutoRunRadio.setSelected(true);
        notAutoRunRadio.setText("Not Auto Run");
        formPanel.add(notAutoRunRadio);
        notAutoRunRadio.setBounds(164, 60, 124, 23);
        logServerMessageCheck.setText("Log Server Message");
        formPanel.add(logServerMessageCheck);
        logServerMessageCheck.setBounds(74, 94, 158, 23);
        formPanel.add(logToField);
        logToField.setBounds(78, 128, 380, 20);
        logToLabel.setText("Log To");
        formPanel.add(logToLabel);
        logToLabel.setBounds(0, 128, 80, 20);
        startButton.setText("Start Server");
        // Start, monitor, delete and modify begin disabled and are enabled only by updateControls
        // once a config is selected.
        startButton.setEnabled(false);
        startButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
        startButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onStartClicked(evt);
            }
        });

        formPanel.add(startButton);
        startButton.setBounds(16, 206, 120, 22);
        viewMonitorButton.setText("View Monitor");
        viewMonitorButton.setEnabled(false);
        viewMonitorButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
        viewMonitorButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onViewMonitorClicked(evt);
            }
        });

        formPanel.add(viewMonitorButton);
        viewMonitorButton.setBounds(172, 206, 120, 22);
        modifyButton.setText("Modify Config");
        modifyButton.setEnabled(false);
        modifyButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
        modifyButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onModifyClicked(evt);
            }
        });

        formPanel.add(modifyButton);
        modifyButton.setBounds(172, 164, 120, 22);
        centerPanel.add(formPanel);
        formPanel.setBounds(10, 2, 470, 264);
        centerPanel.add(spacerPanel);
        spacerPanel.setBounds(0, 0, 10, 10);
        mainPanel.add(centerPanel, java.awt.BorderLayout.CENTER);
        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);
        pack();
    }

    private void onStartClicked(java.awt.event.ActionEvent evt)
    {
        startSelected();
    }

    /**
     * Brings an existing monitor for this config to the front; otherwise it opens a new 780x580
     * ConfigEditor at the cascade offset and advances the offset.
     */
    private void onViewMonitorClicked(java.awt.event.ActionEvent evt)
    {
        UrlConfig c = getSelectedConfig();
        if (c == null)
            return;

        if (findMonitor(c) != null)
        {
            findMonitor(c).requestFocus();
            return;
        }

        ConfigEditor monitor = new ConfigEditor(getServerManager());
        monitor.setBounds(windowOffsetX, windowOffsetY, 780, 580);
        monitor.setConfig(c);
        monitor.setVisible(true);

        windowOffsetX += 10;
        windowOffsetY += 10;
    }

    private void onDeleteClicked(java.awt.event.ActionEvent evt)
    {
        deleteSelected();
    }

    /**
     * Takes trimmed form values; addConfig reports a problem either by returning a message or by
     * throwing, and both cases show an error dialog.
     */
    private void onAddClicked(java.awt.event.ActionEvent evt)
    {
        String urlName = urlNameField.getText().trim();
        String urlInfo = urlInfoField.getText().trim();
        String logTo = logToField.getText().trim();
        boolean isLogServerMessage = logServerMessageCheck.isSelected();
        boolean bAutoRun = autoRunRadio.isSelected();
        try
        {
            String err = addConfig(urlName, urlInfo, bAutoRun,
                    isLogServerMessage, logTo, false);
            if (err != null)
                JOptionPane.showMessageDialog(this, err, "ERROR",
                        javax.swing.JOptionPane.ERROR_MESSAGE);
        }
        catch (Exception ex)
        {
            javax.swing.JOptionPane.showMessageDialog(this, ex, "ERROR",
                    javax.swing.JOptionPane.ERROR_MESSAGE);
        }

    }

    private void onSelectionChanged(javax.swing.event.ListSelectionEvent evt)
    {
        updateControls(evt);
    }

    /**
     * Applies the form's current values to the selected config; nothing happens without a
     * selection. Errors are reported the same way as in onAddClicked.
     */
    private void onModifyClicked(java.awt.event.ActionEvent evt)
    {
        UrlConfig c = getSelectedConfig();
        if (c == null)
            return;

        String urlName = urlNameField.getText().trim();
        String urlInfo = urlInfoField.getText().trim();
        String logTo = logToField.getText().trim();
        boolean isLogServerMessage = logServerMessageCheck.isSelected();
        boolean isAutoRun = autoRunRadio.isSelected();

        try
        {
            String errStr = modifyConfig(c, urlName, urlInfo, isAutoRun,
                    isLogServerMessage, logTo, false);

            if (errStr != null)
                javax.swing.JOptionPane.showMessageDialog(this, errStr, "ERROR",
                        javax.swing.JOptionPane.ERROR_MESSAGE);
        }
        catch (Exception exx)
        {
            javax.swing.JOptionPane.showMessageDialog(this, exx, "ERROR",
                    javax.swing.JOptionPane.ERROR_MESSAGE);
        }

    }

    private static void printUsage()
    {
        System.out.println(
                "Usage1: java com.valsalia.sql.admin.Admin [configFile]");
        System.out.println(
                "Usage2(Only for TCPSERVER to receive remote control): java com.valsalia.sql.admin.Admin TCPSERVER [host:]port [remoteControlPassword [configFile] ]");
        System.out.println(
                "Usage3(Only for TCPCLIENT on remote control mode): java com.valsalia.sql.admin.Admin TCPCLIENT [host:]port [remoteControlPassword]");
        System.out.println(
                "Usage4(Only for RMISERVER on fixedPort mode): java com.valsalia.sql.admin.Admin RMISERVER fixedPort4RMISocket");
    }

    // ----------------------------------------------------------------------
    // Main
    //
    public static void main(String args[])
    {
        // Usage is printed on every launch, before any argument is read.
        printUsage();

        int mode = 0;
        String configFile = null;
        String host = null;
        String port = null;
        String autoLoginReg = null;

        // No arguments keeps all defaults, including mode 0; one argument is taken as the config
        // file; two or more make the first a mode word.
        if (args.length == 0)
        {

        }
        else if (args.length == 1)
            configFile = args[0];
        else
        {
            mode = ServerMode.parseMode(args[0]);
            // Mode 3 only fixes the RMI socket port.
            if (mode == 3)
            {
                try
                {
                    // A non-numeric port or a factory that is already set is printed, and startup
                    // continues in mode 3 without this factory.
                    RMISocketFactory.setSocketFactory(
                            new PortSocketFactory(
                                    Integer.parseInt(args[1])));
                }
                catch (NumberFormatException ex)
                {
                    System.err.println(ex);
                }
                catch (java.io.IOException ex)
                {
                    System.err.println(ex);
                }

            }
            else
            {
                // Splits at the last colon: "srv:9000" gives host "srv" and port "9000"; "9000"
                // (index -1) and ":9000" (index 0) both give host "localhost" and port "9000". The
                // port stays a string.
                int index = args[1].lastIndexOf(':');
                if (index <= 0)
                    host = "localhost";
                else
                    host = args[1].substring(0, index);
                try
                {
                    port = args[1].substring(index + 1);
                }
                catch (NumberFormatException ex)
                {
                    System.err.println(ex);
                }

                // The optional third and fourth arguments are autoLoginReg and the config file,
                // which matches usage form 2.
                if (args.length > 2)
                {
                    autoLoginReg = args[2];
                    if (args.length > 3)
                        configFile = args[3];
                }
            }
        }

        // The hxtt.socketclass system property is passed through unchanged; socketClass stays null
        // when the property is unset.
        String socketClass = null;
        if (System.getProperty("hxtt.socketclass") != null)
        {
            socketClass = System.getProperty("hxtt.socketclass");
        }

        // If construction throws SQLException, the error is printed and no window is shown.
        try
        {
            Admin x = new Admin(mode, configFile, host, port, autoLoginReg,
                    socketClass);
            x.show();
        }
        catch (java.sql.SQLException ex)
        {
            System.err.println(ex);
        }
    }

    /**
     * These widgets are created in initComponents and stay null until it has run.
     */
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JLabel configServerLabel;
    private javax.swing.JLabel urlNameLabel;
    private javax.swing.JLabel urlInfoLabel;
    private javax.swing.JLabel autoStartLabel;
    private javax.swing.JLabel logInfoLabel;
    private javax.swing.JLabel logToLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel centerPanel;
    private javax.swing.JPanel formPanel;
    private javax.swing.JPanel spacerPanel;
    private javax.swing.JRadioButton notAutoRunRadio;
    private javax.swing.JScrollPane listScrollPane;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton addButton;
    private javax.swing.JTextArea logArea;
    private javax.swing.JRadioButton autoRunRadio;

    private javax.swing.JTextField logToField;
    private javax.swing.JCheckBox logServerMessageCheck;
    private javax.swing.JButton modifyButton;
    private javax.swing.JButton startButton;
    private javax.swing.JTextField urlInfoField;
    private javax.swing.JList configList;
    private javax.swing.JTextField urlNameField;
    private javax.swing.JButton viewMonitorButton;

}
