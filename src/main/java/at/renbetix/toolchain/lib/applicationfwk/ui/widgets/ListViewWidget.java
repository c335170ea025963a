package at.renbetix.toolchain.lib.applicationfwk.ui.widgets;

import at.renbetix.toolchain.lib.applicationfwk.AppUtil;
import at.renbetix.toolchain.lib.applicationfwk.ui.event.EventHandler;
import at.renbetix.toolchain.lib.applicationfwk.ui.layout.NaturalLayout;
import at.renbetix.toolchain.lib.applicationfwk.ui.listener.ListViewListener;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

/** Software       ToolChain
  * class          ListViewWidget
  * description    Widget to manage object collections, such as moving selected items up and down.
*/
public class ListViewWidget extends JPanel {

    protected Collection mCollection = null;
    protected boolean mAllowModification = true;
    protected List<ListViewListener> mListenerList = null;

    private JList mListView = null;
    private JButton mAddButton = null;
    private JButton mDeleteButton = null;
    private JButton mUpButton = null;
    private JButton mDownButton = null;

    public ListViewWidget() {
        this(null);
    }

    public ListViewWidget(Collection pCollection) {
        mListenerList = new ArrayList<>();

        mListView = new JList();
        mListView.setModel(new DefaultListModel());
        mListView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The callback is bound by method name. Renaming the private method means changing this
        // string too.
        mListView.addListSelectionListener(EventHandler.registerEvent(mListView, "valueChanged", this, "listSelectionCallback"));

        mAddButton = new JButton("Hinzufügen", AppUtil.getIcon("add"));
        mAddButton.setActionCommand("add");
        mAddButton.addActionListener(EventHandler.registerEvent(mAddButton, "actionPerformed", this, "buttonsCallback"));

        mDeleteButton = new JButton("Löschen", AppUtil.getIcon("delete"));
        // Delete, Up and Down stay disabled until the first selection change enables them.
        mDeleteButton.setEnabled(false);
        mDeleteButton.setActionCommand("delete");
        mDeleteButton.addActionListener(EventHandler.registerEvent(mDeleteButton, "actionPerformed", this, "buttonsCallback"));

        mUpButton = new JButton("Auf", AppUtil.getIcon("up"));
        mUpButton.setEnabled(false);
        mUpButton.setActionCommand("up");
        mUpButton.addActionListener(EventHandler.registerEvent(mUpButton, "actionPerformed", this, "buttonsCallback"));

        mDownButton = new JButton("Ab", AppUtil.getIcon("down"));
        mDownButton.setEnabled(false);
        mDownButton.setActionCommand("down");
        mDownButton.addActionListener(EventHandler.registerEvent(mDownButton, "actionPerformed", this, "buttonsCallback"));

        NaturalLayout vLayout = new NaturalLayout(2, 5, 0, 6);
        vLayout.setColumn(0, -1);
        vLayout.setColumn(1, -3);
        vLayout.setRow(0, -3);
        vLayout.setRow(1, -3);
        vLayout.setRow(2, -1);
        vLayout.setRow(3, -3);
        vLayout.setRow(4, -3);
        setLayout(vLayout);

        add(new JScrollPane(mListView), "0,0,0,4,F,F");
        add(mAddButton, "1,0,F,C");
        add(mDeleteButton, "1,1,F,C");
        add(mUpButton, "1,3,F,C");
        add(mDownButton, "1,4,F,C");

        if (pCollection != null) {
            setCollection(pCollection);
        }
    }

    /** sets the collection which should be displayed in the list view
      * @param pCollection collection to be displayed in the listview
    */
    public void setCollection(Collection pCollection) {
        // The caller's collection is kept by reference: Delete removes from it directly. It must
        // not be null, because it is iterated right away.
        mCollection = pCollection;

        ((DefaultListModel)mListView.getModel()).removeAllElements();
        for (Object vObj : mCollection) {
            ((DefaultListModel)mListView.getModel()).addElement(vObj);
        }
    }

    /** @return the collection currently used to store objects
    */
    public Collection getCollection() {
        return mCollection;
    }

    /** defines, if objects in the collection can be added and removed by the user or not
      * @param pAllow boolan defining if user-defined modification is allowed
    */
    public void setAllowModification(boolean pAllow) {
        mAllowModification = pAllow;
        // Only Add and Delete are hidden. Up and Down stay visible.
        mAddButton.setVisible(mAllowModification);
        mDeleteButton.setVisible(mAllowModification);
    }

    /** returns whether user-defined modifications are allowed or not
    */
    public boolean isModificationAllowed() {
        return mAllowModification;
    }

    /** registers a listener to call addElement,  deleteElement,  moveElementUp or moveElementDown
    methods when corresponding user interaction was done by the user with the ListViewWidget
    @param pListener listener which has to implement the ListViewListener interface
    */
    public void addListViewListener(ListViewListener pListener) {
        mListenerList.add(pListener);
    }

    /** returns all listeners currently registered to the widget
    */
    public List<ListViewListener> getListViewListeners() {
        // This is the live list, so changes to it affect which listeners are notified.
        return mListenerList;
    }

    /**
     * Listeners are notified in registration order.
     */
    protected void addElement() {
        for (ListViewListener vListener : mListenerList) {
            vListener.addElement();
        }
    }

    protected void deleteElement() {
        for (ListViewListener vListener : mListenerList) {
            vListener.deleteElement();
        }
    }

    protected void moveElementUp() {
        for (ListViewListener vListener : mListenerList) {
            vListener.moveElementUp();
        }
    }

    protected void moveElementDown() {
        for (ListViewListener vListener : mListenerList) {
            vListener.moveElementDown();
        }
    }

    private void listSelectionCallback(ListSelectionEvent pEvent) {
        // Changes made while the list is disabled leave the button states as they were.
        if (!((JList)pEvent.getSource()).isEnabled()) {
            return;
        }

        mDeleteButton.setEnabled(!mListView.isSelectionEmpty());
        // With three items, index 0 enables only Down, index 2 only Up, and index 1 both. A single
        // item, or no selection (-1, e.g. after Delete), enables neither.
        int vIdx = mListView.getSelectedIndex();
        if (vIdx <= 0) {
            mUpButton.setEnabled(false);
        }
        else {
            mUpButton.setEnabled(true);
        }
        if (vIdx >= 0 && mListView.getModel().getSize() > 1 && vIdx != mListView.getModel().getSize() - 1) {
            mDownButton.setEnabled(true);
        }
        else {
            mDownButton.setEnabled(false);
        }
    }

    private void buttonsCallback(ActionEvent pEvent) {
        String vCommand = pEvent.getActionCommand();
        DefaultListModel vModel = (DefaultListModel)mListView.getModel();
        if (vCommand.equals("add")) {
            addElement();
            // The listener is expected to append to the backing collection. Its last element in
            // iteration order is taken as the new one and is shown only if the model does not
            // already hold it.
            if (mCollection.size() != 0) {
                Object vAddedValue = mCollection.toArray()[mCollection.size() - 1];
                if (!vModel.contains(vAddedValue)) {
                    vModel.addElement(vAddedValue);
                }
            }
        }
        else if (vCommand.equals("delete")) {
            Object vSelectedValue = mListView.getSelectedValue();
            if (vSelectedValue != null) {
                // The collection and the model are updated before listeners run, so they see the
                // element already removed.
                mCollection.remove(vSelectedValue);
                vModel.removeElement(vSelectedValue);
                deleteElement();
            }
        }
        else if (vCommand.equals("up")) {
            int vIdx = mListView.getSelectedIndex();
            // Only the list model is reordered here. The backing collection is left as it is for
            // the listeners to handle.
            Object vCurrVal = vModel.remove(vIdx);
            vModel.add(vIdx-1, vCurrVal);
            // Reselecting fires the selection callback, which refreshes the Up and Down buttons
            // for the new position.
            mListView.setSelectedIndex(vIdx-1);
            moveElementUp();
        }
        else if (vCommand.equals("down")) {
            int vIdx = mListView.getSelectedIndex();
            Object vCurrVal = vModel.remove(vIdx);
            vModel.add(vIdx+1, vCurrVal);
            mListView.setSelectedIndex(vIdx+1);
            moveElementDown();
        }
    }
}
