package ipas.ppt.utils;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.crew.Decorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jbc.beans.JbcMetallicToggleButton;
import jbc.beans.JbcStringSpinButton;

import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.drill.PageTabList;

/**
 * Control panel of the drill viewer: play buttons, count slider, set range
 * spinners, display options and zoom.
 */
public class DrillViewerControlPanel extends JPanel {
	private ImageIcon playIcon = new ImageIcon(Constants.IMAGES_PATH
			+ "buttonPlay.gif");
	private ImageIcon pauseIcon = new ImageIcon(Constants.IMAGES_PATH
			+ "buttonPause.gif");
	private ImageIcon stopIcon = new ImageIcon(Constants.IMAGES_PATH
			+ "buttonStop.gif");
	private ImageIcon soundIcon = new ImageIcon(Constants.IMAGES_PATH
			+ "buttonSound.gif");
	private ImageIcon loopIcon = new ImageIcon(Constants.IMAGES_PATH
			+ "buttonLoop.gif");
	private ImageIcon continuousIcon = new ImageIcon(
			Constants.IMAGES_PATH + "buttonContinuous.gif");
	
	private ImageIcon allIcon = new ImageIcon(Constants.IMAGES_PATH
			+ "buttonAll.gif");
	private ImageIcon labelIcon = new ImageIcon(Constants.IMAGES_PATH
			+ "buttonLabel.gif");
	private ImageIcon propsIcon = new ImageIcon(Constants.IMAGES_PATH
			+ "buttonProps.gif");
	private ImageIcon textIcon = new ImageIcon(Constants.IMAGES_PATH
			+ "buttonText.gif");
	private ImageIcon rangeIcon = new ImageIcon(Constants.IMAGES_PATH
			+ "buttonRange.gif");
	private ImageIcon noLabelIcon = new ImageIcon(Constants.IMAGES_PATH
			+ "buttonNoLabel.gif");
	private ImageIcon noPropsIcon = new ImageIcon(Constants.IMAGES_PATH
			+ "buttonNoProps.gif");
	private ImageIcon noTextIcon = new ImageIcon(Constants.IMAGES_PATH
			+ "buttonNoText.gif");
	private ImageIcon soundOffIcon = new ImageIcon(Constants.IMAGES_PATH
			+ "buttonSoundOff.gif");
	
	private ImageIcon zoomIcon=new ImageIcon(Constants.IMAGES_PATH+"zoomTool.gif");

	private int adjustingCount = 0;
	private ActionListener actionListener;
	private SetListItem[] setItems;
	private Drill drill;
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	JPanel rangeButtonArea = new JPanel();
	JbcStringSpinButton spinSetStop = new JbcStringSpinButton();
	JbcStringSpinButton spinSetStart = new JbcStringSpinButton();
	JPanel sliderArea = new JPanel();
	JSlider countSlider = new JSlider();
	Border border1 = BorderFactory.createCompoundBorder(BorderFactory
			.createBevelBorder(BevelBorder.RAISED, Color.white, Color.white,
					new Color(109, 109, 110), new Color(156, 156, 158)),
			BorderFactory.createEmptyBorder(5, 5, 5, 5));
	JPanel counterArea = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
	JPanel startRangePanel = new JPanel();
	JLabel jLabel1 = new JLabel();
	BoxLayout2 boxLayout23 = new BoxLayout2();
	JPanel stopRangePanel = new JPanel();
	JLabel jLabel2 = new JLabel();
	private CounterPanel counterPanel = new CounterPanel();
	BoxLayout2 boxLayout24 = new BoxLayout2();
	JPanel navButtonArea = new JPanel();
	JbcMetallicToggleButton btnPlay = new JbcMetallicToggleButton();
	JbcMetallicToggleButton btnPause = new JbcMetallicToggleButton();
	JbcMetallicToggleButton btnStop = new JbcMetallicToggleButton();
	ButtonGroup buttonGroup1 = new ButtonGroup();
	JPanel optionButtonArea = new JPanel();
	JbcMetallicToggleButton btnAudio = new JbcMetallicToggleButton();
	BoxLayout2 boxLayout22 = new BoxLayout2();
	JPanel rangeTitlePanel = new JPanel();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel5 = new JLabel();
	JPanel jPanel11 = new JPanel();
	BoxLayout2 boxLayout26 = new BoxLayout2();
	JLabel lblStartCount = new JLabel();
	JLabel lblStopCount = new JLabel();
	VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
	FlowLayout flowLayout1 = new FlowLayout();
	GridLayout gridLayout2 = new GridLayout();
	GridLayout gridLayout3 = new GridLayout();
	JbcMetallicToggleButton btnRepeat = new JbcMetallicToggleButton();
	Border border2 = BorderFactory.createEmptyBorder(0, 0, 5, 0);
	Border border3 = BorderFactory.createCompoundBorder(BorderFactory
			.createEtchedBorder(Color.white, new Color(156, 156, 158)),
			BorderFactory.createEmptyBorder(0, 0, 4, 0));
	Border border4 = BorderFactory.createBevelBorder(BevelBorder.LOWERED,
			Color.white, Color.white, new Color(109, 109, 110), new Color(156,
					156, 158));
	Border border5 = BorderFactory.createCompoundBorder(BorderFactory
			.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white,
					new Color(109, 109, 110), new Color(156, 156, 158)),
			BorderFactory.createEmptyBorder(0, 0, 4, 0));
	JbcMetallicToggleButton btnRange = new JbcMetallicToggleButton();
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel controlButtonArea = new JPanel();
	VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
	Border border6 = BorderFactory.createCompoundBorder(BorderFactory
			.createEtchedBorder(Color.white, new Color(156, 156, 158)),
			BorderFactory.createEmptyBorder(0, 3, 3, 3));
	JPanel pnlHelpInfo = new JPanel();
	JLabel lblHelpInfo = new JLabel();
	BorderLayout borderLayout3 = new BorderLayout();
	JbcMetallicToggleButton btnText = new JbcMetallicToggleButton();
	JbcMetallicToggleButton btnProps = new JbcMetallicToggleButton();
	JbcMetallicToggleButton btnLabels = new JbcMetallicToggleButton();
	JPanel buttons = new JPanel();
	GridLayout gridLayout4 = new GridLayout();
	JSlider zoomSlider = new JSlider();
	BorderLayout borderLayout4 = new BorderLayout();
	JPanel jPanel2 = new JPanel();
	BorderLayout borderLayout5 = new BorderLayout();
	JLabel lblZoom = new JLabel();

	/**
	 * Constructor for the DrillViewerControlPanel object
	 *
	 * @param frame Unused
	 */
	public DrillViewerControlPanel(Frame frame) {
		try {

			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Constructor for the DrillViewerControlPanel object
	 *
	 * @param drill The drill to control
	 * @param al Receives the actions of this panel
	 */
	public DrillViewerControlPanel(Drill drill, ActionListener al) {
		try {

			initComponents();

			// Runs after initComponents so that it overrides the layout's sizing of the counter
			// holder.
			jPanel1.setPreferredSize(CounterPanel.getRequiredSize());

			this.drill = drill;

			// buildSetList must run before initSliderRange, because setting the slider value fires
			// onCountSliderChanged, which reads setItems.
			buildSetList();
			initSliderRange();

			// Applies the range button's initial unselected state to the spinners and labels. No
			// listener is registered at this point, so the "range" action is not sent.
			onRangeToggled();

			// The listener is set only after the spinners, slider and range button are initialized,
			// so their change events during setup reach fireAction with a null listener and are
			// dropped.
			actionListener = al;
			
			// Audio stays disabled when the drill has no audio file URL.
			btnAudio.setEnabled(drill.getAudioSyncList().hasAudioFileURL());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Configures every component and builds the hierarchy: the counter above, then
	 * play/pause/stop, the count slider, the set range, the option buttons with zoom, and the help
	 * line.
	 */
	private void initComponents() throws Exception {
		this.setLayout(verticalFlowLayout1);
		verticalFlowLayout1.setHgap(0);
		verticalFlowLayout1.setVgap(0);

		rangeButtonArea.setLayout(verticalFlowLayout2);
		spinSetStop.setEditable(false);
		spinSetStop.setFont(new java.awt.Font("Dialog", 0, 11));
		spinSetStop.setMaximumSize(new Dimension(55, 32767));
		spinSetStop.setPreferredSize(new Dimension(55, 20));
		spinSetStop.setRequestFocusEnabled(false);
		spinSetStop.setVerifyInputWhenFocusTarget(false);

		spinSetStop
				.addChangeListener(new javax.swing.event.ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						onStopChanged(e);
					}
				});

		spinSetStart.setEditable(false);
		spinSetStart.setFont(new java.awt.Font("Dialog", 0, 11));
		spinSetStart.setMaximumSize(new Dimension(55, 32767));
		spinSetStart.setPreferredSize(new Dimension(55, 20));
		spinSetStart.setRequestFocusEnabled(false);
		spinSetStart.setVerifyInputWhenFocusTarget(false);

		spinSetStart
				.addChangeListener(new javax.swing.event.ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						onStartChanged(e);
					}
				});

		sliderArea.setLayout(borderLayout1);
		this
				.setBackground(Color.green);
		this.setBorder(null);
		rangeButtonArea.setBorder(border6);
		rangeButtonArea.setOpaque(false);
		jLabel1.setFont(new java.awt.Font("Dialog", 0, 11));
		jLabel1.setMaximumSize(new Dimension(30, 15));
		jLabel1.setPreferredSize(new Dimension(30, 15));
		jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel1.setText("Start ");
		startRangePanel.setLayout(boxLayout23);
		jLabel2.setFont(new java.awt.Font("Dialog", 0, 11));
		jLabel2.setMaximumSize(new Dimension(30, 15));
		jLabel2.setPreferredSize(new Dimension(30, 15));
		jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel2.setText("Stop ");
		stopRangePanel.setLayout(boxLayout24);
		countSlider.setFont(new java.awt.Font("Dialog", 0, 11));
		countSlider.setOpaque(false);
		countSlider.setRequestFocusEnabled(false);
		countSlider
				.addChangeListener(new javax.swing.event.ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						onCountSliderChanged(e);
					}
				});

		btnPlay.setFont(new java.awt.Font("Dialog", 0, 10));
		btnPlay.setIcon(playIcon);
		btnPlay.setMaximumSize(new Dimension(100, 40));
		btnPlay.setPressedIcon(playIcon);

		btnPlay.setSelectedIcon(playIcon);
		btnPlay.setText("play");
		btnPlay.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				forwardAction(e);
			}
		});

		btnPause.setFont(new java.awt.Font("Dialog", 0, 10));
		btnPause.setIcon(pauseIcon);
		btnPause.setPressedIcon(pauseIcon);
		btnPause.setSelectedIcon(pauseIcon);
		btnPause.setText("pause");
		btnPause.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				forwardAction(e);
			}
		});

		btnStop.setFont(new java.awt.Font("Dialog", 0, 10));
		btnStop.setIcon(stopIcon);
		btnStop.setPressedIcon(stopIcon);
		// Stop starts selected within the play/pause/stop group, so the initial state reads as
		// stopped.
		btnStop.setSelected(true);
		btnStop.setSelectedIcon(stopIcon);
		btnStop.setText("stop");
		btnStop.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				forwardAction(e);
			}
		});

		btnAudio.setFont(new java.awt.Font("Dialog", 0, 10));
		btnAudio.setIcon(soundOffIcon);
		btnAudio.setPressedIcon(soundIcon);
		btnAudio.setSelected(true);
		btnAudio.setSelectedIcon(soundIcon);
		btnAudio.setText("audio");
		btnAudio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				forwardAction(e);
			}
		});

		navButtonArea.setLayout(boxLayout22);
		optionButtonArea.setLayout(borderLayout4);

		jLabel3.setFont(new java.awt.Font("Dialog", 0, 11));
		jLabel3.setMaximumSize(new Dimension(55, 15));
		jLabel3.setPreferredSize(new Dimension(55, 15));
		jLabel3.setText("  Set #");
		jLabel5.setFont(new java.awt.Font("Dialog", 0, 11));
		jLabel5.setText("Count");
		rangeTitlePanel.setLayout(boxLayout26);
		jPanel11.setMaximumSize(new Dimension(30, 32767));
		jPanel11.setOpaque(false);
		jPanel11.setPreferredSize(new Dimension(30, 10));
		lblStartCount.setBackground(Color.black);
		lblStartCount.setFont(new java.awt.Font("Monospaced", 0, 11));
		lblStartCount.setForeground(Color.green);
		lblStartCount.setBorder(BorderFactory.createLoweredBevelBorder());
		lblStartCount.setOpaque(true);
		lblStartCount.setText(" 000");
		lblStopCount.setBackground(Color.black);
		lblStopCount.setFont(new java.awt.Font("Monospaced", 0, 11));
		lblStopCount.setForeground(Color.green);
		lblStopCount.setBorder(BorderFactory.createLoweredBevelBorder());
		lblStopCount.setOpaque(true);
		lblStopCount.setText(" 000");
		counterArea.setLayout(flowLayout1);
		verticalFlowLayout2.setVgap(1);
		verticalFlowLayout3.setVgap(0);
		verticalFlowLayout3.setHorizontalFill(false);
		gridLayout3.setHgap(2);
		gridLayout3.setVgap(0);
		// Repeat has no action listener, so callers read its state through isRepeatSelected.
		btnRepeat.setFont(new java.awt.Font("Dialog", 0, 10));
		btnRepeat.setIcon(continuousIcon);
		btnRepeat.setMaximumSize(new Dimension(30, 22));
		btnRepeat.setMinimumSize(new Dimension(30, 22));
		btnRepeat.setPressedIcon(loopIcon);
		btnRepeat.setSelected(true);
		btnRepeat.setSelectedIcon(loopIcon);
		btnRepeat.setText("repeat");
		sliderArea.setBorder(border2);
		sliderArea.setOpaque(false);

		btnRange.setFont(new java.awt.Font("Dialog", 0, 10));
		btnRange.setIcon(allIcon);
		btnRange.setPressedIcon(rangeIcon);
		btnRange.setSelectedIcon(rangeIcon);
		btnRange.setText("range");
		btnRange.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onRangeToggled();
			}
		});

		counterArea.setOpaque(false);
		navButtonArea.setOpaque(false);
		optionButtonArea.setOpaque(false);
		optionButtonArea.setPreferredSize(new Dimension(10, 80));
		jPanel1.setLayout(borderLayout2);

		controlButtonArea.setLayout(verticalFlowLayout4);
		controlButtonArea.setBorder(BorderFactory.createRaisedBevelBorder());
		rangeTitlePanel.setOpaque(false);
		startRangePanel.setOpaque(false);
		stopRangePanel.setOpaque(false);

		lblHelpInfo.setHorizontalAlignment(SwingConstants.CENTER);
		lblHelpInfo.setText("");

		pnlHelpInfo.setLayout(borderLayout3);
		pnlHelpInfo.setOpaque(false);
		btnText.setFont(new java.awt.Font("Dialog", 0, 10));
		btnText.setIcon(noTextIcon);
		btnText.setPressedIcon(textIcon);
		btnText.setSelected(true);
		btnText.setSelectedIcon(textIcon);
		btnText.setText("text");
		btnText.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOptionToggled(e);
			}
		});
		btnProps.setFont(new java.awt.Font("Dialog", 0, 10));
		btnProps.setIcon(noPropsIcon);
		btnProps.setPressedIcon(propsIcon);
		btnProps.setSelected(true);
		btnProps.setSelectedIcon(propsIcon);
		btnProps.setText("props");
		btnProps.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOptionToggled(e);
			}
		});
		btnLabels.setFont(new java.awt.Font("Dialog", 0, 10));
		btnLabels.setIcon(noLabelIcon);
		btnLabels.setPressedIcon(labelIcon);
		btnLabels.setSelected(true);
		btnLabels.setSelectedIcon(labelIcon);
		btnLabels.setText("labels");
		btnLabels.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOptionToggled(e);
			}
		});
		buttons.setLayout(gridLayout4);

		zoomSlider.setOrientation(JSlider.VERTICAL);
		zoomSlider.setOpaque(false);
		zoomSlider.setRequestFocusEnabled(false);
		zoomSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				onZoomChanged(e);
			}
		});

		// Gives a 3x2 grid of six option buttons. The fill order is range, audio, repeat on top,
		// then labels, text, props.
		gridLayout4.setColumns(3);
		gridLayout4.setRows(2);
		buttons.setOpaque(false);
		jPanel2.setLayout(borderLayout5);
		lblZoom.setIcon(zoomIcon);
		lblZoom.setText("");
		jPanel2.setOpaque(false);
		rangeTitlePanel.add(jPanel11);
		rangeTitlePanel.add(jLabel3);
		rangeTitlePanel.add(jLabel5);
		rangeButtonArea.add(rangeTitlePanel);
		rangeButtonArea.add(startRangePanel);
		rangeButtonArea.add(stopRangePanel);
		stopRangePanel.add(jLabel2);
		stopRangePanel.add(spinSetStop);

		stopRangePanel.add(lblStopCount);
		startRangePanel.add(jLabel1);
		startRangePanel.add(spinSetStart);
		startRangePanel.add(lblStartCount);
		buttons.add(btnRange);
		buttons.add(btnAudio);
		buttons.add(btnRepeat);
		buttons.add(btnLabels);
		buttons.add(btnText);
		buttons.add(btnProps);
		navButtonArea.add(btnPlay);
		navButtonArea.add(btnPause);
		navButtonArea.add(btnStop);
		// Grouping makes play, pause and stop mutually exclusive, so exactly one stays selected.
		buttonGroup1.add(btnPlay);
		buttonGroup1.add(btnPause);
		buttonGroup1.add(btnStop);
		counterArea.add(jPanel1);
		sliderArea.add(countSlider, BorderLayout.CENTER);
		jPanel1.add(counterPanel, BorderLayout.CENTER);
		controlButtonArea.add(navButtonArea);
		controlButtonArea.add(sliderArea);
		controlButtonArea.add(rangeButtonArea);
		controlButtonArea.add(optionButtonArea);
		controlButtonArea.add(pnlHelpInfo);
		this.add(counterArea);
		this.add(controlButtonArea);
		pnlHelpInfo.add(lblHelpInfo, BorderLayout.CENTER);
		optionButtonArea.add(buttons, BorderLayout.CENTER);
		optionButtonArea.add(jPanel2, BorderLayout.EAST);
		jPanel2.add(zoomSlider, BorderLayout.CENTER);
		jPanel2.add(lblZoom, BorderLayout.SOUTH);
	}

	/**
	 * Gets SetListItems from the PageTabList and uses them to initialize the
	 * spinners.
	 */
	private void buildSetList() {
		// Builds one item per page tab, holding the tab's set number text and its starting count.
		// The same Vector feeds both spinners, so a spinner index equals a setItems index.
		Vector v = new Vector();
		PageTabList tabList = drill.getPageTabList();
		int len = tabList.numPages();
		for (int x = 0; x < len; x++) {
			v.addElement(new SetListItem(tabList.getSetNumberStr(x, true),
					tabList.pageTabAt(x).count));
		}
		setItems = new SetListItem[v.size()];
		v.copyInto(setItems);
		spinSetStart.setStrings(v);
		spinSetStop.setStrings(v);
		// Both spinners start disabled until the range button is selected.
		spinSetStart.setValue(0);
		spinSetStart.setEnabled(false);
		spinSetStop.setEnabled(false);
	}

	/**
	 * Initializes the ranges of the count and zoom sliders.
	 */
	private void initSliderRange() {
		this.countSlider.setMinimum(0);
		this.countSlider.setMaximum(drill.numPages());
		this.countSlider.setValue(0);
		this.zoomSlider.setMinimum(0);
		this.zoomSlider.setMaximum(10);
		this.zoomSlider.setValue(0);
	}

	/**
	 * Finds the index of the set that contains the given count.
	 *
	 * @param count The count
	 * @return The set index
	 */
	private int findSetIndex(int count) {
		// The set items hold the starting count of each set in page order. The first set that
		// starts after the count ends the search, and the set before it is returned. With starts
		// 0, 16, 32 a count of 20 stops at index 2 and returns 1. A count below the first start
		// returns 0.
		for (int x = 0; x < setItems.length; x++) {
			if (setItems[x].count > count) {
				return Math.max(0, x - 1);
			}
		}
		// No set starts after the count, so it lies in the last set. With an empty set list this
		// returns -1, and callers that index setItems with it would fail.
		return setItems.length - 1;
	}

	/**
	 * Gets the starting count of a set, clamping the index to the set list.
	 *
	 * @param setIndex The set index
	 * @return The count of the set
	 */
	private int getCountForSet(int setIndex) {
		// Clamps to 0..length-1, so advanceSet can step past either end and land on the first or
		// last set. For example, index 7 with 5 sets gives 4.
		setIndex = Math.max(0, Math.min(setIndex, setItems.length - 1));
		return setItems[setIndex].count;
	}

	/**
	 * Forward an action command from this panel to the listener, unless values
	 * are being adjusted or there is no listener.
	 *
	 * @param source The source component
	 * @param actionCommand The action command
	 */
	private void fireAction(JComponent source, String actionCommand) {
		// Returns without notifying while adjustingCount is positive, so counts and spinner
		// indexes set in code do not echo back to the listener as user actions. A null listener
		// also drops the action, since the constructor that takes only a Frame never sets one.
		if (adjustingCount > 0 | actionListener == null) {
			return;
		}
		actionListener.actionPerformed(new ActionEvent(source, 0, actionCommand));
	}

	/**
	 * Sent by the spinner when the user activates or clicks up/down one of its
	 * arrows.
	 *
	 * @param e The change event
	 */
	private void onStartChanged(ChangeEvent e) {
		int setStartIdx = spinSetStart.getValue();

		SetListItem item = setItems[setStartIdx];
		lblStartCount.setText(item.getCountStr());
		// Moving the start set resets the stop set to the next set, or to the last set when the
		// start is already last. This calls onStopChanged, which keeps stop at or after start.
		spinSetStop.setValue(Math.min(setStartIdx + 1, setItems.length - 1));
		fireAction(spinSetStart, "startRange");
	}

	/**
	 * Keeps the stop set at or after the start set.
	 *
	 * @param e The change event
	 */
	private void onStopChanged(ChangeEvent e) {
		int setStopIdx = spinSetStop.getValue();
		int setStartIdx = spinSetStart.getValue();
		// Stop may not come before start. Writing the value back to the spinner fires this
		// listener again with equal indexes, so the second pass does not loop.
		if (setStopIdx < setStartIdx) {
			setStopIdx = setStartIdx;
			spinSetStop.setValue(setStopIdx);
		}

		SetListItem item = setItems[setStopIdx];
		lblStopCount.setText(item.getCountStr());
		fireAction(spinSetStop, "stopRange");
	}

	/**
	 * Updates the counter and the start spinner to the slider's count.
	 *
	 * @param e The change event
	 */
	private void onCountSliderChanged(ChangeEvent e) {
		int setListIdx = findSetIndex(countSlider.getValue());
		counterPanel.setCount(countSlider.getValue());
		counterPanel.setSet(setItems[setListIdx].getSetStr());
		
		// Raised before the start spinner is moved, so onStartChanged still updates its label and
		// the stop spinner but its "startRange" action is swallowed. Only the final "countSlider"
		// action below reaches the listener.
		adjustingCount++;
		
		if (spinSetStart.getValue() != setListIdx) {
			spinSetStart.setValue(setListIdx); // NOTE: adjustingCount keeps the
												// spinner listeners from
												// firing their actions.
		}
		// Lowered before firing, so this slider's own action goes out when the user drags it. When
		// setRelativeCount or setAbsoluteCount moved the slider, their outer increment still holds
		// the count above zero and this action is dropped too.
		adjustingCount--;
		// Moving the count also moves the start set, but the stop set follows it through
		// onStartChanged's own logic, not here.
		fireAction(countSlider, "countSlider");
	}
	
	private void onZoomChanged(ChangeEvent e){
	    // Fires "zoomSlider" while the user drags and "zoomSliderFinished" once the value settles.
	    // Settings made in code arrive as not adjusting, so they are reported as finished.
	    if (zoomSlider.getValueIsAdjusting()) {
			fireAction(zoomSlider, "zoomSlider");
	    }else{
	        fireAction(zoomSlider, "zoomSliderFinished");
	    }
	}
	
	
	/**
	 * Handle a click on the 'visible range' button.
	 */
	private void onRangeToggled() {
		boolean enabled = btnRange.isSelected();
		spinSetStart.setEnabled(enabled);
		spinSetStop.setEnabled(enabled);
		jLabel3.setEnabled(enabled);
		jLabel5.setEnabled(enabled);
		jLabel1.setEnabled(enabled);
		jLabel2.setEnabled(enabled);

		fireAction(btnRange, "range");
	}

	/**
	 * Forward an action performed message to the listener
	 *
	 */
	private void forwardAction(ActionEvent e) {
		// Unlike fireAction, this ignores adjustingCount and assumes a listener is present. With
		// the Frame-only constructor, clicking play, pause, stop or audio would dereference null,
		// and so would doClickPlayButton or doClickStopButton.
		actionListener.actionPerformed(e);
	}

	/**
	 * One of the three toggle buttons has been clicked.
	 *
	 */
	private void onOptionToggled(ActionEvent e) {
		// Passes the button's own action command, its text label such as "text", "props" or
		// "labels", on to the listener, subject to the adjusting check.
		fireAction((JComponent) e.getSource(), e.getActionCommand());
	}

    public boolean isShowLabels(){ return btnLabels.isSelected(); }

    /**
	 * Gets the showText attribute of the DrillViewerControlPanel object
	 *
	 * @return The showText value
	 */
	public boolean isShowText() {
		return btnText.isSelected();
	}

	/**
	 * Gets the showProps attribute of the DrillViewerControlPanel object
	 *
	 * @return The showProps value
	 */
	public boolean isShowProps() {
		return btnProps.isSelected();
	}

	
	public void doClickStopButton(){
	    btnStop.doClick();
	}

	public void doClickPlayButton(){
	    btnPlay.doClick();
	}

	/**
	 * Gets the startCount attribute of the DrillViewerControlPanel object
	 *
	 * @return The startCount value
	 */
	public int getStartCount() {
		// With the range off, playback covers the whole drill from count 0. With the range on, it
		// covers the counts at the starts of the chosen sets.
		return btnRange.isSelected() ? setItems[spinSetStart
				.getValue()].count : 0;
	}

	/**
	 * Gets the stopCount attribute of the DrillViewerControlPanel object
	 *
	 * @return The stopCount value
	 */
	public int getStopCount() {
		// With the range off, the stop count is numPages, which is one past the last count that
		// setRelativeCount allows.
		return btnRange.isSelected() ? setItems[spinSetStop
				.getValue()].count : drill.numPages();
	}

	/**
	 * Gets the rangeSelected attribute of the DrillViewerControlPanel object
	 *
	 * @return The rangeSelected value
	 */
	public boolean isRangeSelected() {
		return btnRange.isSelected();
	}

	/**
	 * Gets the repeatSelected attribute of the DrillViewerControlPanel
	 * object
	 *
	 * @return The repeatSelected value
	 */
	public boolean isRepeatSelected() {
		return btnRepeat.isSelected();
	}

	/**
	 * Gets the audioSelected attribute of the DrillViewerControlPanel
	 * object
	 *
	 * @return The audioSelected value
	 */
	public boolean isAudioSelected() {
		return btnAudio.isSelected();
	}

	
	/**
	 * Returns the same state as isRangeSelected.
	 */
	public boolean isViewSelected() {
		return btnRange.isSelected();
	}

	public float getZoomPctg() {
	    // The slider runs 0..10, so the result is 0 up to 10/12, about 0.83. It never reaches 1.0.
	    // For example, a value of 6 gives 0.5.
	    return zoomSlider.getValue()/12.f;
	}
	
	public boolean isZoomed(){
	    return zoomSlider.getValue()!=0;
	}

	/**
	 * Sets the audioSelected attribute of the DrillViewerControlPanel object
	 *
	 */
	public void setAudioSelected(boolean b) {
		btnAudio.setSelected(b);
	}

	/**
	 * Gets the valuesAreAdjusting attribute of the DrillViewerControlPanel
	 * object
	 *
	 * @return The valuesAreAdjusting value
	 */
	public boolean valuesAreAdjusting() {
		return adjustingCount > 0;
	}

	/**
	 * Moves the count to the start of the set that is the given number of sets
	 * away from the current start set.
	 *
	 * @param incr The number of sets to move
	 */
	public void advanceSet(int incr) {
		// Steps relative to the current start set rather than the count. Because the start spinner
		// follows the slider, this is the set that contains the current count.
		int setIndex = spinSetStart.getValue();
		setIndex += incr;
		setAbsoluteCount(getCountForSet(setIndex));
	}

	/**
	 * Gets the count attribute of the DrillViewerControlPanel object
	 *
	 * @return The count value
	 */
	public int getCount() {
		return countSlider.getValue();
	}

	/**
	 * Moves the count by the given step without firing actions.
	 *
	 * @param incr The step to move the count by
	 * @param showPulse Whether the counter pulses
	 */
	public void setRelativeCount(int incr, boolean showPulse) {
		// Clamps the new count to 0..numPages-1 before setting it. With 40 pages, count 38 and
		// incr 5 gives 39, and count 2 with incr -5 gives 0. The slider maximum is numPages, so it
		// can reach one count further than this method allows.
		int desiredCount = Math.min(drill.numPages() - 1, Math
				.max(0, getCount() + incr));
		// Returns when the count is already at the clamp limit, so there is no pulse and no slider
		// change.
		if (getCount() == desiredCount) {
			return;
		}
		// The slider change runs onCountSliderChanged synchronously, and the raised count
		// suppresses its actions. Moves made in code therefore are not reported back to the
		// listener.
		adjustingCount++;
		countSlider.setValue(desiredCount);
		adjustingCount--;

		if (showPulse) {
			counterPanel.doPulse();
		}
	}

	/**
	 * Sets the count attribute of the DrillViewerControlPanel object
	 *
	 * @param count The new count value
	 */
	public void setAbsoluteCount(int count) {
		if (getCount() == count) {
			return;
		}
		// Same suppression as setRelativeCount, but the count is not clamped. JSlider keeps values
		// outside its range within its own bounds.
		adjustingCount++;
		countSlider.setValue(count);
		adjustingCount--;
	}

	/**
	 * Applies the decorator's colors and the help icon.
	 *
	 * @param deco The decorator
	 */
	public void decorate(Decorator deco) {
		setBackground(deco.colorScheme);
		counterPanel.decorate(deco);

		controlButtonArea.setBackground(deco.stageBackground);
		lblHelpInfo.setIcon(new ImageIcon(Constants.IMAGES_PATH + "arrows.help.png"));
	}

	/**
	 * A set name with its starting count.
	 */
	private class SetListItem {
		private String setName;
		private int count;

		/**
		 * Constructor for the SetListItem object
		 *
		 * @param setName The set name
		 * @param count The starting count of the set
		 */
		public SetListItem(String setName, int count) {
			this.setName = setName;
			this.count = count;
		}

		/**
		 * Gets the countStr attribute of the SetListItem object
		 *
		 * @return The countStr value
		 */
		public String getCountStr() {
			String result = Integer.toString(count);
			// Left-pads the count with spaces to four characters, so 7 becomes "   7". Counts of
			// four or more digits are left unpadded.
			while (result.length() < 4) {
				result = ' ' + result;
			}
			return result;
		}

		/**
		 * Gets the setStr attribute of the SetListItem object
		 *
		 * @return The setStr value
		 */
		public String getSetStr() {
			return setName;
		}

		/**
		 * Returns a string representation of the object.
		 *
		 * @return A string representation of the object.
		 */
		public String toString() {
			// The leading space is how the set appears in the spinner's list.
			return ' ' + setName;
		}
	}
}
