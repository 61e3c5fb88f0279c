/*
 * Builds and drives a Swing installer wizard: a fixed-size window with a step list on the left,
 * the current panel on the right, and Back, Next and Cancel buttons below. A WizardIterator must
 * be set through setWizardIterator before run(). run() shows the first panel, fills the step list
 * and makes the frame visible. Next and Back move the iterator, swap the panel into contentPanel,
 * update the button states, step label and list selection, and skip any panel whose activate()
 * returns false. The Cancel button also acts as Finish, and its current caption decides which
 * action a press runs. Colours and texts are read from L10nIFWK resource keys, and global
 * UIManager defaults are set before any component is built.
 */
package com.hp.systinet.ifwk.wizard;

import com.hp.systinet.ifwk.L10nIFWK;
import com.hp.systinet.ifwk.core.text.TextStack;
import com.hp.systinet.ifwk.main.Distribution;
import com.hp.systinet.ifwk.main.Main;
import com.hp.systinet.ifwk.util.DebugUtils;
import com.hp.systinet.ifwk.util.Message;
import com.hp.systinet.ifwk.wizard.panels.AbstractPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * After the no-argument constructor, initialize(Distribution) must run before any other method,
 * because every button, label and list field stays null until initComponents creates them.
 */
public class WizardFrame extends JFrame {
   
   private static final long serialVersionUID = 1L;
   
   /**
    * Used only by confirmExit, to resume an interrupted installation, and returned by
    * getDistribution.
    */
   private Distribution distribution = null;   
   private WizardIterator wizardIterator = null;   
   /**
    * Set from outside through setInstallationInProgress; when true, answering No in the exit
    * dialog resumes the installation through the distribution.
    */
   private boolean installationInProgress = false;   
   /**
    * True only while the exit confirmation dialog is open, or once Yes is chosen just before the
    * process exits; read through cancelButtonPressed().
    */
   private boolean cancelButtonPressed = false;   
   /**
    * Cleared by enableStepCountLabel(false), after which setStepCount always blanks the label.
    */
   private boolean showCountOfSteps = true;   
   /**
    * nextStep assigns this from the current panel's next() and sets it back to true straight after
    * a refusal.
    */
   private boolean gotoNextPanel = true;
   
   /**
    * These fields are public, so code outside the frame can reach them. Their captions, mnemonics
    * and enabled states are also rewritten by setFinishEnabled and the set*Enabled methods.
    */
   public JButton backButton;
   public JButton cancelButton;
   public JList   contentList;
   public JPanel  contentPanel;
   public JButton nextButton;
   
   private JLabel       productLogoLabel;
   private JLabel       stepCountLabel;   
   /**
    * Replaces the scroll pane's own vertical bar; initContentList sets its maximum to the number
    * of steps.
    */
   private JScrollBar   contentListScrollBar;   
   private JLabel       waterMarkTop;   
   /**
    * Both icons are loaded once and kept, so updateContentListSelection can compare them by
    * identity. Icon 1 is used when the last step is visible or every step fits; icon 2 is used
    * when more steps lie below the visible part of the list.
    */
   private ImageIcon    imgWaterMarkTop1;
   private ImageIcon    imgWaterMarkTop2;
   
   
   
   /** Creates an uninitialized wizard frame */
   public WizardFrame() {
      
   }
   
   /**
    * Builds all components at once; the no-argument constructor leaves that to a later initialize
    * call.
    */
   public WizardFrame( Distribution dist ) {
      initialize( dist );
   }
   
   /**
    * This method initializes wizard
    */
   public void initialize( Distribution dist ) {
      // setupLookAndFeel must run before initComponents, because Swing components read UIManager
      // defaults such as Panel.background when they are created. Reversing the order would leave
      // the frame's panels with the default colours.
      this.distribution = dist;
      setupLookAndFeel();
      initComponents();
   }
   
   /**
    * This method setups look and feel
    */
   private void setupLookAndFeel() {     
      // JOptionPane
      UIManager.put("OptionPane.background", new ColorUIResource( getColor("CLR_Main.Background") ) );
      // UIManager.put changes defaults for the whole application, so every panel and combo box
      // created afterwards gets these colours, not only those in this frame.
      UIManager.put("Panel.background", new ColorUIResource( getColor("CLR_Main.Background") ) );
      UIManager.put("ComboBox.background", new ColorUIResource( getColor("CLR_ComboBox.Background") ) );
      
      // JOptionPane icons
      UIManager.put( "OptionPane.informationIcon", 
            new ImageIcon(getClass( ).getResource("/com/hp/systinet/ifwk/wizard/resources/installerMessageInfo.gif") ) );
      UIManager.put( "OptionPane.warningIcon",
            new ImageIcon(getClass( ).getResource("/com/hp/systinet/ifwk/wizard/resources/installerMessageWarning.gif") ) );
      UIManager.put( "OptionPane.errorIcon",
            new ImageIcon(getClass( ).getResource("/com/hp/systinet/ifwk/wizard/resources/installerMessageError.gif") ) );
      
      // JOptionPane buttons
      UIManager.put( "OptionPane.yesButtonText", new L10nIFWK("CPT_JOptionPane_Yes").getString() );
      // The mnemonic is stored as the decimal code of the uppercased first letter; for example "y"
      // becomes 'Y', then 89, then "89". An empty resource string makes charAt(0) throw
      // StringIndexOutOfBoundsException.
      UIManager.put( "OptionPane.yesButtonMnemonic", String.valueOf( (int) new L10nIFWK("MNEM_CPT_JOptionPane_Yes").getString().toUpperCase().charAt(0) ) );
      UIManager.put( "OptionPane.noButtonText", new L10nIFWK("CPT_JOptionPane_No").getString() );
      UIManager.put( "OptionPane.noButtonMnemonic", String.valueOf( (int) new L10nIFWK("MNEM_CPT_JOptionPane_No").getString().toUpperCase().charAt(0) ) );
      
      // JFileChooser
      UIManager.put( "FileChooser.openDialogTitleText", new L10nIFWK("TITLE_JFileChooser_OpenDlg").getString() );
      UIManager.put( "FileChooser.lookInLabelText", new L10nIFWK("LBL_JFileChooser_Lookin").getString() );
      UIManager.put( "FileChooser.fileNameLabelText", new L10nIFWK("LBL_JFileChooser_FileName").getString() );
      UIManager.put( "FileChooser.filesOfTypeLabelText", new L10nIFWK("LBL_JFileChooser_FileOfTypes").getString() );
      UIManager.put( "FileChooser.openButtonText", new L10nIFWK("CPT_JFileChooser_Open").getString() );
      UIManager.put( "FileChooser.openButtonToolTipText", new L10nIFWK("HINT_JFileChooser_Open").getString() );
      UIManager.put( "FileChooser.openButtonMnemonic", String.valueOf( (int) new L10nIFWK("MNEM_CPT_JFileChooser_Open").getString().toUpperCase().charAt(0) ) );
      UIManager.put( "FileChooser.cancelButtonText", new L10nIFWK("CPT_JFileChooser_Cancel").getString() );
      UIManager.put( "FileChooser.cancelButtonToolTipText", new L10nIFWK("HINT_JFileChooser_Cancel").getString() );
      UIManager.put( "FileChooser.cancelButtonMnemonic", String.valueOf( (int) new L10nIFWK("MNEM_CPT_JFileChooser_Cancel").getString().toUpperCase().charAt(0) ) );
      
   }
   
   private JEditorPane getCopyrightPanel() {
      String text = new L10nIFWK("PANEL_SETUP_Copyright").getString();        
      
      JEditorPane rbtext = new JEditorPane();
      HTMLEditorKit ek = new HTMLEditorKit();
      StyleSheet sh = new StyleSheet();
      
      // Starts from the pane's insets with the left side zeroed. The result is applied as the
      // margin further down, so the text starts flush with the left edge.
      Insets insets = rbtext.getInsets();
      insets.left = 0;

      /* Create style for HTML page */
      sh.addRule( "p { font: verdana,arial,helvetica; color: black; font-size: small }" +
      		   " body { font: verdana,arial,helvetica; color: black; font-size: small }" +
      		   " b { font: verdana,arial,helvetica; color:black; font-size: small }");

      // The style sheet must be attached to the kit before the kit is installed and the text set,
      // or the HTML is parsed with the kit's default styles.
      ek.setStyleSheet( sh );
      
      rbtext.setOpaque( false );
      
      rbtext.setEditorKit( ek );

      // setText after setEditorKit makes the HTML kit parse the markup. Moving the caret to 0
      // keeps the view at the top of the text.
      rbtext.setText( text );
      rbtext.setCaretPosition(0);      

      rbtext.setEditable( false );
      rbtext.setFocusable( false );

      rbtext.setMargin( insets );
      
      // No scroll pane wraps this pane, so text needing more than 420x34 pixels does not enlarge
      // it.
      rbtext.setMaximumSize( new Dimension( 420, 34 ) );
      rbtext.setMinimumSize( new Dimension( 420, 34 ) );
      rbtext.setPreferredSize( new Dimension( 420, 34 ) );
            
      return rbtext;      
   }
   
   /**
    * Lays out the content pane as a GridBagLayout grid. Row 0 holds the logo, row 1 the top image
    * and row 3 the bottom strip. Row 2 holds, by column, the left image (0), the step column (1),
    * a separator (2) and a spacer (3). Column 4 holds the right panel across rows 0 to 2. Several
    * components share cell (1,2) and are stacked by their anchors and bottom insets.
    */
   private void initComponents() {
      JLabel        bottomLabel     = new JLabel();
      JLabel        topLabel        = new JLabel();                 
      JPanel        logoPanel       = new JPanel();
      JLabel        menuSeparatorLabel = new JLabel();
      productLogoLabel            = new JLabel();
      JLabel        leftLabel       = new JLabel();                          
      JLabel        watermarkLabel  = new JLabel();
      JLabel        separatorLabel  = new JLabel();            
      waterMarkTop                = new JLabel();
      JPanel        leftPanel       = new JPanel();      
      contentList                 = new JList<Object>();
      JPanel        menuPanel       = new JPanel();      
      backButton                  = new JButton();
      nextButton                  = new JButton();
      cancelButton                = new JButton();      
      contentPanel                = new JPanel();                 
      JPanel        stepPanel       = new JPanel();
      stepCountLabel              = new JLabel();      
      JPanel        spacerPanel     = new JPanel();
      JPanel        rightPanel      = new JPanel();
      
      // Loaded once here so that updateContentListSelection can switch between the same two
      // objects and compare them with !=.
      imgWaterMarkTop1 = new ImageIcon( getClass().getResource("/com/hp/systinet/ifwk/wizard/resources/watermarktop1.gif") );
      imgWaterMarkTop2 = new ImageIcon( getClass().getResource("/com/hp/systinet/ifwk/wizard/resources/watermarktop2.gif") );

      getContentPane().setLayout(new GridBagLayout());

      getContentPane().setBackground(Color.WHITE);
      setTitle(new L10nIFWK("TTL_Wizard").getString());
      setBackground(Color.white);
      setForeground(Color.white);
      // The icon path itself comes from a resource key, so changing the resource changes which
      // classpath image is loaded.
      setIconImage(new ImageIcon( getClass().getResource( new L10nIFWK("IMG_Systinet_Icon").getString() ) ).getImage());
      setResizable(false);
      // Closing the window calls exitForm, which ends the process without the confirmation that
      // the Cancel button shows.
      addWindowListener(new WindowsAdapter());
              
      logoPanel.setLayout(new GridBagLayout());

      logoPanel.setBackground(new Color(255, 255, 255));
      logoPanel.setForeground(new Color(255, 255, 255));      
      productLogoLabel.setIcon(new ImageIcon( getClass( ).getResource("/com/hp/systinet/ifwk/wizard/resources/logo-setup.gif") ) );
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.anchor = GridBagConstraints.WEST;
      gridBagConstraints1.weightx = 1.0;
      logoPanel.add(productLogoLabel, gridBagConstraints1);

      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 0;
      // Spans columns 0 to 3; column 4 is taken by the right panel, which spans rows 0 to 2 on its
      // own.
      gridBagConstraints1.gridwidth = 4;      
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;   
      getContentPane().add(logoPanel, gridBagConstraints1);

      topLabel.setIcon(new ImageIcon( getClass( ).getResource("/com/hp/systinet/ifwk/wizard/resources/top.gif") ) );
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 1;
      gridBagConstraints1.gridwidth = 4;      
      gridBagConstraints1.anchor = GridBagConstraints.WEST;      
      gridBagConstraints1.weightx = 1.0;
      getContentPane().add(topLabel, gridBagConstraints1);

      leftLabel.setIcon(new ImageIcon( getClass().getResource("/com/hp/systinet/ifwk/wizard/resources/left.gif") ) );
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 2;
      gridBagConstraints1.anchor = GridBagConstraints.EAST;
      getContentPane().add(leftLabel, gridBagConstraints1);

      watermarkLabel.setIcon(new ImageIcon( getClass().getResource("/com/hp/systinet/ifwk/wizard/resources/watermark.gif") ) );
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.gridy = 2;
      gridBagConstraints1.anchor = GridBagConstraints.SOUTH;
      // Cell (1,2) is shared by this watermark, waterMarkTop, stepPanel and leftPanel. The
      // 66-pixel bottom inset sits this watermark directly above the 66-pixel-high step panel
      // anchored at the bottom, and the 206-pixel inset puts waterMarkTop higher still.
      gridBagConstraints1.insets = new Insets(0, 0, 66, 0); 
      getContentPane().add(watermarkLabel, gridBagConstraints1);
      
      waterMarkTop.setIcon(imgWaterMarkTop1);
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.gridy = 2;
      gridBagConstraints1.anchor = GridBagConstraints.SOUTH;
      gridBagConstraints1.insets = new Insets(0, 0, 206, 0); 
      getContentPane().add(waterMarkTop, gridBagConstraints1);

      separatorLabel.setIcon(new ImageIcon(getClass( ).getResource("/com/hp/systinet/ifwk/wizard/resources/separator.gif") ) );      
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 2;
      gridBagConstraints1.gridy = 2;      
      getContentPane().add(separatorLabel, gridBagConstraints1);
            
      bottomLabel.setIcon(new ImageIcon( getClass().getResource("/com/hp/systinet/ifwk/wizard/resources/bottom.gif") ) );
      // A fixed 730x5 strip spanning the full width of the window.
      bottomLabel.setMaximumSize(new Dimension(730, 5));
      bottomLabel.setMinimumSize(new Dimension(730, 5));
      bottomLabel.setPreferredSize(new Dimension(730, 5));
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 3;
      gridBagConstraints1.gridwidth = 6;
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
      getContentPane().add(bottomLabel, gridBagConstraints1);

      leftPanel.setLayout(new GridBagLayout());

      leftPanel.setBackground(new Color(0, 50, 103));
      // The list takes no focus and allows one selection. initContentList later disables it, so
      // the highlighted step changes only from code.
      contentList.setBackground( getColor("CLR_StepList.Background") );
      contentList.setFont(new Font("Dialog", Font.PLAIN, 10));      
      contentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      contentList.setRequestFocusEnabled(false);
      contentList.setOpaque(true);  
      
      // add to scroll pane
      JScrollPane contentListScrollPane = new JScrollPane();
      contentListScrollPane.getViewport().setBackground( getColor("CLR_StepList.Background") );
      contentListScrollPane.getViewport().setView( contentList );
      // Both scroll bar policies are NEVER, so the list scrolls only through ensureIndexIsVisible
      // in updateContentListSelection. The viewport is fixed at 190x270.
      contentListScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      contentListScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
      contentListScrollPane.setBorder(null);
      contentListScrollPane.setMinimumSize(new Dimension(190, 270));
      contentListScrollPane.setPreferredSize(new Dimension(190, 270));
      
      // add scroll bar to scroll pane
      contentListScrollBar = new JScrollBar();     
      // Installed as the pane's vertical bar, even though the NEVER policy keeps it hidden.
      contentListScrollBar.setVisibleAmount( 2 );
      contentListScrollPane.setVerticalScrollBar(contentListScrollBar);
      
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.anchor = GridBagConstraints.NORTH;
      leftPanel.add(contentListScrollPane, gridBagConstraints1);

      stepPanel.setLayout(new GridBagLayout());
      stepPanel.setBackground(new Color(0, 50, 103));
      stepCountLabel.setFont( new Font("Dialog", Font.PLAIN, 12) );     
      stepCountLabel.setHorizontalAlignment(SwingConstants.CENTER);
      stepCountLabel.setForeground(Color.white);   
      // Shows only the first part of the step text until setStepCount writes the full "current of
      // total" form.
      stepCountLabel.setText(new L10nIFWK("LBL_Steps1").getString());
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 0;      
      stepPanel.add(stepCountLabel, gridBagConstraints1);
            
      // The 66-pixel height matches the bottom inset of the watermark above it in the same cell.
      stepPanel.setMinimumSize(new Dimension(190, 66));
      stepPanel.setPreferredSize(new Dimension(190, 66));
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.gridy = 2;
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints1.anchor = GridBagConstraints.SOUTH;
      getContentPane().add(stepPanel, gridBagConstraints1);
      
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.gridy = 2;
      gridBagConstraints1.anchor = GridBagConstraints.NORTH;
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
      getContentPane().add(leftPanel, gridBagConstraints1);

      rightPanel.setLayout(new GridBagLayout());
      rightPanel.setBackground(new Color(255, 255, 255));
            
      contentPanel.setLayout(new BorderLayout());     
      contentPanel.setBackground(new Color(255, 255, 255));
      // Fixed at 480x478; changeContentComponent places each wizard panel in its center, and there
      // is a 22-pixel gap above it.
      contentPanel.setMinimumSize(new Dimension(480, 478));
      contentPanel.setPreferredSize(new Dimension(480, 478));                                                    
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.weighty = 10;
      gridBagConstraints1.anchor = GridBagConstraints.NORTH;
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints1.insets = new Insets(22, 0, 0, 0);
      rightPanel.add(contentPanel, gridBagConstraints1);                                                                      
            
      menuPanel.setLayout(new GridBagLayout());      
      menuPanel.setBackground(new Color(255, 255, 255));
      menuSeparatorLabel.setIcon( new ImageIcon(getClass( ).getResource("/com/hp/systinet/ifwk/wizard/resources/separator2.gif")) );               
      menuSeparatorLabel.setMaximumSize(new Dimension(480, 10));
      menuSeparatorLabel.setMinimumSize(new Dimension(480, 10));
      menuSeparatorLabel.setPreferredSize(new Dimension(480, 10));
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 1;      
      gridBagConstraints1.weighty = 10;
      gridBagConstraints1.anchor = GridBagConstraints.NORTH;
      gridBagConstraints1.insets = new Insets(0, 0, 50, 0);              
      rightPanel.add(menuSeparatorLabel, gridBagConstraints1);
                        
      backButton.setBackground(new Color(0, 50, 103));
      backButton.setForeground(new Color(255, 255, 255));
      backButton.setFont(new Font("Dialog", Font.PLAIN, 12));  
      backButton.setText( new L10nIFWK("CPT_BackButton").getString() );
      // Button mnemonics are fixed letters, unlike the dialog mnemonics read from resources.
      // setFinishEnabled swaps Next between 'n' and 'a' and Cancel between 'c' and 'f'.
      backButton.setMnemonic('b');
      backButton.setFocusPainted(false);
      backButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            backButtonActionPerformed();
         }
      });
      // Enter on the focused Back button calls previousStep, the same path a click takes through
      // backButtonActionPerformed.
      backButton.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent evt) {
            if ( evt.getKeyCode() == KeyEvent.VK_ENTER ) {
               previousStep();
            }
         }
      });
      backButton.setMinimumSize(new Dimension(100, 28));
      backButton.setPreferredSize(new Dimension(100, 28));      
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.insets = new Insets(5, 0, 0, 10);
      gridBagConstraints1.anchor = GridBagConstraints.WEST;
      menuPanel.add(backButton, gridBagConstraints1);

      nextButton.setBackground(new Color(0, 50, 103));
      nextButton.setForeground(new Color(255, 255, 255));
      nextButton.setFont(new Font("Dialog", Font.PLAIN, 12));
      nextButton.setText( new L10nIFWK("CPT_NextButton").getString() );
      nextButton.setMnemonic('n');
      nextButton.setFocusPainted(false);
      nextButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            nextButtonActionPerformed();
         }
      });
      // Enter on the focused Next button runs the same handler as a click, in addition to whatever
      // key the look and feel binds to button presses.
      nextButton.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent evt) {
            if ( evt.getKeyCode() == KeyEvent.VK_ENTER ) {
               nextButtonActionPerformed();
            }
         }
      });
      // All three buttons are sized at 100x28 so that changing captions such as Finish or Again do
      // not resize the menu row.
      nextButton.setMinimumSize(new Dimension(100, 28));
      nextButton.setPreferredSize(new Dimension(100, 28));        
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.insets = new Insets(5, 0, 0, 10);
      gridBagConstraints1.anchor = GridBagConstraints.WEST;
      menuPanel.add(nextButton, gridBagConstraints1);
            
      cancelButton.setBackground(new Color(0, 50, 103));
      cancelButton.setForeground(new Color(255, 255, 255));
      cancelButton.setFont(new Font("Dialog", Font.PLAIN, 12));
      cancelButton.setText( new L10nIFWK("CPT_CancelButton").getString() );
      cancelButton.setMnemonic('c');
      cancelButton.setFocusPainted(false);
      // Clicks and the Enter handler below share cancelButtonActionPerformed, so both keep the
      // Finish-or-Cancel choice.
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            cancelButtonActionPerformed();
         }
      });
      cancelButton.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent evt) {
            // Enter acts like a click: finish() in Finish state, else the panel's cancel().
            if ( evt.getKeyCode() == KeyEvent.VK_ENTER ) {
               cancelButtonActionPerformed();
            }
         }
      });
      cancelButton.setMinimumSize(new Dimension(100, 28));
      cancelButton.setPreferredSize(new Dimension(100, 28));
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 2;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.insets = new Insets(5, 10, 0, 10);
      gridBagConstraints1.anchor = GridBagConstraints.WEST;
      menuPanel.add(cancelButton, gridBagConstraints1);
                                                                        
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 1;
      gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
      gridBagConstraints1.insets = new Insets(10, 0, 0, 10);                       
      rightPanel.add(menuPanel, gridBagConstraints1);
      
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 1;
      gridBagConstraints1.anchor = GridBagConstraints.SOUTHWEST;
      gridBagConstraints1.insets = new Insets(42, 0, 0, 0);
      rightPanel.add(getCopyrightPanel(), gridBagConstraints1);
            
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 4;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.gridheight = 3;
      gridBagConstraints1.fill = GridBagConstraints.BOTH;                              
      // The right panel fills its three-row span, with a 27-pixel margin on the window's right
      // edge.
      gridBagConstraints1.insets = new Insets(0, 0, 0, 27);           
      getContentPane().add(rightPanel, gridBagConstraints1);
            
      spacerPanel.setBackground(new Color(255, 255, 255));
      // A 20x480 white column between the separator and the right panel.
      spacerPanel.setMinimumSize(new Dimension(20, 480));
      spacerPanel.setPreferredSize(new Dimension(20, 480));      
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 3;
      gridBagConstraints1.gridy = 2;
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;      
      getContentPane().add(spacerPanel, gridBagConstraints1);
                        
      // Centering uses the 758x677 size set here. pack() then resizes the window to its preferred
      // layout size without moving it, so the final window is centered only if both sizes agree.
      setSize( new Dimension( 758, 677 ) );
      Dimension screenSize = getToolkit().getScreenSize();
      Dimension wizardSize = getSize( );

      setLocation( (screenSize.width - wizardSize.width) / 2, (screenSize.height - wizardSize.height) / 2 );
            
      pack();
      
      // Next gets focus once, when the window first opens.
      MyInitialFocusSetter fs = new MyInitialFocusSetter();
      fs.setInitialFocus( this, nextButton);            
   }
      
   /**
    * The Cancel button's caption decides what a press does. If it equals the localized Finish
    * text, which setFinishEnabled(true) sets, the current panel's finish() runs. Otherwise the
    * panel's cancel() is asked first, and the exit dialog appears only when it returns true. A
    * caption set through setCancelText that matches the Finish text also routes to finish().
    */
   private void cancelButtonActionPerformed(){
      // finish button is enabled
      if ( cancelButton.getText().equals( new L10nIFWK("CPT_FinishButton").getString() ) ) {
         finish();
      } else {         
         // confirmation of installation cancel
         if ( wizardIterator.getCurrentItem().getContentComponent().cancel() )
            confirmExit();        
      }
            
   }
      
   public void nextButtonActionPerformed() {        
      nextStep();
   }
        
   private void backButtonActionPerformed() {
      previousStep();
   }
   
   /**
    * Ends the process at once; only the window-closing listener calls this.
    */
   private void exitForm() {
      System.exit(0);
   }
   
   /**
    * This method confirm exit 
    */
   private void confirmExit() {
      // Set before the modal dialog opens, so cancelButtonPressed() reports true for as long as
      // the user is being asked.
      cancelButtonPressed = true;
      int response = JOptionPane.showConfirmDialog( this, 
                                       new L10nIFWK("MSG_ExitWizard").getString(),
                                       new L10nIFWK("TTL_ExitWizard").getString(),
                                       JOptionPane.YES_NO_OPTION );  
      
      // YES                                
      if ( response == JOptionPane.YES_OPTION ) {
         // Yes ends the process with status 0, so nothing after the dialog runs.
         System.exit(0);
      }
      
      // NO
      else {         
         // No clears the flag again. If an installation was marked as in progress, the
         // distribution is asked to continue it.
         cancelButtonPressed = false;
         if ( installationInProgress ) {
            distribution.continueInterruptedInstallation();
         }
      }
      
   }
   
   /**
    * This method changes content component
    */   
   public void changeContentComponent( AbstractPanel contentComponent ) {              
      // Only one panel is shown at a time. No revalidate happens here, so nextStep, previousStep
      // and reset revalidate and repaint afterwards, and run() relies on the frame becoming
      // visible.
      contentPanel.removeAll( );
      
      contentPanel.add( contentComponent.getComponent(), BorderLayout.CENTER ); 
   }

   /**
    * Methods on wizard iterator 
    */
   public void setWizardIterator( WizardIterator iterator ) {
      this.wizardIterator = iterator;
   }
   
   public WizardIterator getWizardIterator() {
      return wizardIterator;
   }
    
   /**
    * Shows the first item's panel, disables Back, builds the step list and then activates the
    * current panel. Unlike nextStep, this path ignores the result of activate(), so the first
    * panel stays on screen even if it returns false.
    */
   private void initialize() {  
      changeContentComponent( wizardIterator.getFirstItem( ).getContentComponent() );
      // Order matters here, as in nextStep: Next is enabled before setFinishEnabled, so a
      // finishing panel in install mode can still disable it again.
      setNextEnabled( true );
      setFinishEnabled(  wizardIterator.getCurrentItem().canFinish() );
      setBackEnabled( false );         
      initContentList(); 
      wizardIterator.getCurrentItem().getContentComponent().activate();
   }
   
   public void disableNextStep() {
      gotoNextPanel = false;
   }
   
   /**
    * This method resets WizardFrame after installation process
    */
   public void reset() {
      // set finish button disabled
      setFinishEnabled( false );
      // init panels
      wizardIterator.initPanels( Main.isInstallMode(), true );
      
      // setFinishEnabled(false) above restores the Next and Cancel captions before initPanels
      // rebuilds the panels. This method then reruns the first-panel setup used by run().
      initialize();
      
      // updates components
      contentList.revalidate();
      contentList.repaint();
      contentPanel.revalidate();
      contentPanel.repaint();
   }
   
   /**
    * Main iterator methods
    */    
   public void nextStep() {
      // If the Cancel button shows Finish, Next acts as the "again" button and restarts the wizard
      // through reset, then clears the TextStack. setFinishEnabled enables Next in that state only
      // outside install mode, so in install mode this branch is reached only through a direct
      // call.
      try {
         
         // Finish was pressed
         if ( cancelButton.getText().equals( new L10nIFWK("CPT_FinishButton").getString() ) ) {
            reset();
            TextStack.getInstance().clear();
            return;
         }
                     
         // A false result from the current panel keeps the user on it. The flag is then restored
         // to true so it holds no refusal into the next press.
         gotoNextPanel = wizardIterator.getCurrentItem().getContentComponent().next();
         if ( !gotoNextPanel ) {
            gotoNextPanel = true;
            return;
         }
                  
         // skip panels that refuse activation
         while ( wizardIterator.hasNextItem() ) {
            // Each candidate is made current and shown before activate() is asked. A refusal lets
            // the loop move on to the following item. When there is no next item at all, nothing
            // changes after next() returned true.
            IteratorItem next = wizardIterator.getNextItem();
            changeContentComponent( next.getContentComponent() );
            // The iterator index is zero-based and the label is one-based; for example, index 2 of
            // 5 items shows step 3 of 5.
            setStepCount( wizardIterator.getCurrentItemIndex()+1, wizardIterator.getItemCount() );
            setBackEnabled( true );
            setNextEnabled( true );
            // This must come after the Back and Next calls, because the Finish state disables
            // Back, and also Next in install mode, overriding the enables just made.
            setFinishEnabled( next.canFinish() );                              
            
            if ( next.getContentComponent().activate() ) {                  
               updateContentListSelection();
               
               // updates components
               contentList.revalidate();
               contentList.repaint();
               contentPanel.revalidate();
               contentPanel.repaint();
               return;
            }
         }
         
      } catch ( Throwable e ) {         
         Message.showError( DebugUtils.exceptionToString ( e ), null );
      }
   }
   
   
   public void previousStep() {
      try {
         // skip panels that refuse activation
         while ( wizardIterator.hasPreviousItem() ) {          
            // back() is called on the panel being left before the iterator moves. Inside the skip
            // loop this also happens for each refusing panel passed over, since that panel has
            // become current.
            wizardIterator.getCurrentItem().getContentComponent().back();
            
            IteratorItem previous = wizardIterator.getPreviousItem();
            changeContentComponent( previous.getContentComponent() );
            setStepCount( wizardIterator.getCurrentItemIndex()+1, wizardIterator.getItemCount() );
            // Back stays enabled only while earlier items remain, so it turns off on reaching the
            // first item.
            setBackEnabled( wizardIterator.hasPreviousItem() );
            setNextEnabled( true );
            setFinishEnabled( previous.canFinish() );
            
            if ( previous.getContentComponent().activate() ) {
               updateContentListSelection();
               
               // updates components
               contentList.revalidate();
               contentList.repaint();
               contentPanel.revalidate();
               contentPanel.repaint();
               return; 
            }
         }
         
      } catch ( Throwable e ) {         
         Message.showError( DebugUtils.exceptionToString ( e ), null );
      }
   }
   
   /**
    * Methods on buttons
    */    
   public void setNextText( String text ) {
      nextButton.setText( text );
   }
   
   public void setBackText( String text ) {
      backButton.setText( text );
   }
   
   public void setCancelText( String text ) {
      cancelButton.setText( text );
   }
   
   /**
    * true turns Cancel into Finish with mnemonic 'f' and disables Back. Outside install mode it
    * also re-enables Next as the "again" button with mnemonic 'a'; in install mode it disables
    * Next. false only restores the captions and mnemonics and leaves enabled states to the caller.
    */
   public void setFinishEnabled( boolean enabled ) {
            
      if ( enabled ) {
         cancelButton.setText( new L10nIFWK("CPT_FinishButton").getString() );
         cancelButton.setMnemonic('f');      
         backButton.setEnabled( false );        
         if ( !Main.isInstallMode() ) {
            nextButton.setEnabled( true );
            nextButton.setText( new L10nIFWK("CPT_NextButton_Again").getString() );
            nextButton.setMnemonic('a');                        
         } else {
            nextButton.setEnabled( false );            
         }
      } else {
         cancelButton.setText( new L10nIFWK("CPT_CancelButton").getString() );
         cancelButton.setMnemonic('c');      
         nextButton.setText( new L10nIFWK("CPT_NextButton").getString() );
         nextButton.setMnemonic('n');
      }
      
   }

   
   public void setNextEnabled( boolean enabled ) {
      // setEnabled is called only when the state actually differs.
      if ( nextButton.isEnabled() != enabled )
         nextButton.setEnabled( enabled );
   }
   
   public void setBackEnabled( boolean enabled ) {
      if ( backButton.isEnabled() != enabled )
         backButton.setEnabled( enabled );
   }
   
   public void setCancelEnabled( boolean enabled ) {
      if ( cancelButton.isEnabled() != enabled )
         cancelButton.setEnabled( enabled );
   } 
   
   /**
    * Methods on label showing step counting 
    */    
   public void setStepCount( int current, int total ) {
      if ( showCountOfSteps && total > 1 ) { // don't show for a single-step wizard      
         // For example, current 3 and total 5 give the LBL_Steps1 text, then "3", then the
         // LBL_Steps2 text, then "5", separated by spaces.
         stepCountLabel.setText( new L10nIFWK("LBL_Steps1").getString()+" "+current+" "+new L10nIFWK("LBL_Steps2").getString()+" "+total );     
      } else
         stepCountLabel.setText( "" );  
   }
   
   public void enableStepCountLabel( boolean enable ) {
      showCountOfSteps = enable;
   }
   
   /**
    * Method sets product logo
    */    
   public void setProductLogoLabel( String imagePath ) {
      // The image path is a classpath resource resolved through this class; a path starting with
      // "/" is absolute.
      productLogoLabel.setIcon( new ImageIcon( getClass().getResource(imagePath) ) );   
   }
   
   /**
    * This method sets initial content list of steps
    */   
   private void initContentList() {
      
      // The label always starts at step 1, whatever the iterator's current index is.
      setStepCount( 1, wizardIterator.getItemCount() );
      
      String [] stepNames = new String[ wizardIterator.getItemCount() ];
       
      for ( int i = 0; i < wizardIterator.getItemCount(); i++ ) {
         stepNames[i] = wizardIterator.getStepTitle(i);                                  
      }
     
                  
      // Sets the hidden bar's range to one unit per step.
      contentListScrollBar.setMaximum(wizardIterator.getItemCount());
      contentList.setListData(stepNames);       
      MyCellRenderer myCellRenderer = new MyCellRenderer() ;
      contentList.setCellRenderer(myCellRenderer);
      // Clearing before selecting means the only highlighted row is the current item.
      contentList.clearSelection();
      contentList.setSelectedIndex( wizardIterator.getCurrentItemIndex() );
      // The list is disabled so clicks cannot change the highlighted step, while the renderer
      // still receives the selection through isSelected.
      contentList.setEnabled(false);   
   }
   
   /**
    * This method updates content list of steps
    */    
   public void updateContentList() {      
      
      // Refreshes the titles and selection, for when the iterator's steps have changed. The
      // renderer, scroll bar range and step label are left as they are.
      String [] stepNames = new String[ wizardIterator.getItemCount() ];
       
      for ( int i = 0; i < wizardIterator.getItemCount(); i++ ) {
         stepNames[i] = wizardIterator.getStepTitle(i);                                  
      }
                
      // removeAll removes child components, not list entries; setListData is what replaces the
      // titles.
      contentList.removeAll();
      contentList.setListData(stepNames);
      contentList.clearSelection();      
      contentList.setSelectedIndex( wizardIterator.getCurrentItemIndex() );
      
   }
   
   /**
    * This method locates selectation in content list of steps
    */        
   public void updateContentListSelection() {
      // Selects the current step and scrolls ahead when it passes the middle of the visible rows.
      // Example: with rows 0 to 9 visible (10 rows), 15 steps and index 6, 6-0+1 = 7 is greater
      // than 5 and rest is 5, so scrollTo becomes 11 and rows 2 to 11 end up visible. With index
      // 12, scrollTo would be 17 and is clamped to 14.
      contentList.clearSelection();
      
      int index = wizardIterator.getCurrentItemIndex();
      contentList.setSelectedIndex( index );
      
      int firstVisibleListIndex = contentList.getFirstVisibleIndex();
      int lastVisibleListIndex = contentList.getLastVisibleIndex();
      int visibleCount = lastVisibleListIndex-firstVisibleListIndex +1;
      
      // scroll ahead so that following steps stay visible
      int scrollTo = index;
      int middle = visibleCount / 2;
      int rest = wizardIterator.getItemCount() - (lastVisibleListIndex+1);
      
      if ( ( wizardIterator.getItemCount() > visibleCount ) && ( index - firstVisibleListIndex + 1 > middle ) && ( rest > 0 ) ) {
         scrollTo = index + middle;
         
         if ( scrollTo >= wizardIterator.getItemCount() )
            scrollTo = wizardIterator.getItemCount()-1;
         
      }
      contentList.ensureIndexIsVisible( scrollTo );
      
      // sets right water mark to the contentList      
      lastVisibleListIndex = contentList.getLastVisibleIndex();      
      ImageIcon imageToSet;
      
      if ( visibleCount < wizardIterator.getItemCount() ) {
         if ( lastVisibleListIndex == wizardIterator.getItemCount() - 1 )
            imageToSet = imgWaterMarkTop1;
         else
            imageToSet = imgWaterMarkTop2;
         
      } else
         imageToSet = imgWaterMarkTop1;
            
      // An identity comparison is enough because both icons are the objects loaded in
      // initComponents; the label repaints only when the icon changes.
      if ( waterMarkTop.getIcon() != imageToSet ) {
         waterMarkTop.setIcon( imageToSet );
         waterMarkTop.repaint();
      }
      
   }
   
   /** 
    * This method return distribution
    */
   public Distribution getDistribution() {
      return distribution;
   }
   
   public void finish() {
      // The current panel handles Finish itself; the frame only forwards the call.
      wizardIterator.getCurrentItem().getContentComponent().finish();
   }
   
   
   /**
    * This method setups and run wizard
    */   
   public void run() {
                  
      // check iterator
      if ( wizardIterator == null ) 
         throw new RuntimeException( new L10nIFWK("ERR_NoIterator").getString() );
   
      // run() throws a RuntimeException with a localized message when no iterator has been set.
      // Otherwise it sets up the first panel before making the frame visible.
      initialize();
      super.setVisible( true );
   }
   
   /**
    * This method return color from resources
    */   
   public Color getColor( String key ) {
      // The resource value is read as hex RRGGBB. For example, "003267" gives r 0x00 = 0, g 0x32 =
      // 50 and b 0x67 = 103. A value shorter than four characters throws
      // StringIndexOutOfBoundsException, and non-hex text throws NumberFormatException. Blue takes
      // everything from index 4 on, so extra digits can produce a number above 255, which the
      // Color constructor rejects with IllegalArgumentException.
      String value  = new L10nIFWK(key).getString();
            
      int r = ( Integer.parseInt( value.substring(0,2), 16 ) ); 
      int g = ( Integer.parseInt( value.substring(2,4), 16 ) );
      int b = ( Integer.parseInt( value.substring(4), 16 ) );
      Color c = new Color( r, g, b );
            
      return c;
   }
      
   /**
    * Reflects the flag set around the exit dialog in confirmExit.
    */
   public boolean cancelButtonPressed() {
      return cancelButtonPressed;
   }
   
   public void setInstallationInProgress( boolean status ) {
      this.installationInProgress = status;
   }
   
   /**
    * These four methods forward to static Distribution methods and do not use the frame's
    * distribution field.
    */
   public String getDefaultInstallationDir() {
      return Distribution.getDefaultInstallationDir();
   }
   
   public String getDefaultDomainName() {
      return Distribution.getDefaultDomainName();
   }
   
   public String getIP( String hostname ) {
      return Distribution.getIP( hostname );
   }
   
   public boolean isWin() {
      return Distribution.isWin();
   }   
   
   public boolean isNextEnabled() {
      return nextButton.isEnabled();
   }
   
   /**
    * Registers a one-shot listener that moves focus to the given component when the window first
    * opens.
    */
   public class MyInitialFocusSetter {
      public void setInitialFocus( Window w, Component c ) {
         w.addWindowListener(new FocusSetter(c));
      }
      class FocusSetter extends WindowAdapter {
         Component initComp;
         FocusSetter(Component c) { initComp = c; }
         public void windowOpened(WindowEvent e) {
            initComp.requestFocus();
            // The listener removes itself, so later window-opened events do not pull focus back.
            e.getWindow().removeWindowListener( this );
         }
      }
   }
   
   /**
    * Class allows create new content renderer for steps list
    */
   class MyCellRenderer extends JLabel implements ListCellRenderer {      
      
      private static final long serialVersionUID = 1L;			

	private static final String imagePath = "/com/hp/systinet/ifwk/wizard/resources/";
      
      public MyCellRenderer() {               
         setOpaque( false );
      }
      
      /**
       * Chooses the icon by position. Row 0 gets the single icon when there is only one step,
       * otherwise a start icon, selected or not. The last row gets a finish icon, selected or not.
       * Middle rows get main_1 when selected, main_2 before the current step and main_0 after it.
       * Each call loads a fresh ImageIcon from the classpath.
       */
      public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {                  
         
         int itemCount = wizardIterator.getItemCount();
         
         if ( index == 0 ) {
            if ( itemCount == 1 ) // SINGLE
               setIcon(new ImageIcon( getClass( ).getResource(imagePath+"single.gif")) );            
            else if ( isSelected ) //if current cell is selected
               setIcon(new ImageIcon( getClass( ).getResource(imagePath+"start_1.gif")) );
            else
               setIcon(new ImageIcon( getClass( ).getResource(imagePath+"start_2.gif")) );
            
         } else if ( index == itemCount-1 ) {
            if ( isSelected ) //if current cell is selected
               setIcon(new ImageIcon( getClass( ).getResource(imagePath+"finish_1.gif")) );
            else
               setIcon(new ImageIcon( getClass( ).getResource(imagePath+"finish_0.gif")) );
            
         } else {
            
            if ( isSelected ) //if current cell is selected
               setIcon(new ImageIcon( getClass( ).getResource(imagePath+"main_1.gif")) );
            else if ( index < wizardIterator.getCurrentItemIndex() )
               setIcon(new ImageIcon( getClass( ).getResource(imagePath+"main_2.gif")) );
            else
               setIcon(new ImageIcon( getClass( ).getResource(imagePath+"main_0.gif")) );
         }
         
         setText(value.toString());
         // Copies the list's background; the label itself stays non-opaque.
         setBackground( contentList.getBackground() );
         
         // set color      
         setForeground( isSelected ? getColor("CLR_StepList.Selected.Foreground") : getColor("CLR_StepList.Unselected.Foreground") );
         
         return this;
      }
   }
      
   /**
    * Maps the window's close box straight to exitForm, without asking the current panel or showing
    * the exit confirmation.
    */
   class WindowsAdapter extends WindowAdapter {
      public void windowClosing(WindowEvent evt) {
         exitForm();
      }
   }
   
   public void focusNextButton() {
      // Moves focus to Next through grabFocus, which requests focus regardless of whether the
      // component is focus-cycle enabled.
      nextButton.grabFocus();
   }

}
