package at.renbetix.toolchain.lib.applicationfwk.ui.widgets;

import java.awt.Component;
import java.awt.LayoutManager;
import java.util.LinkedList;

import javax.swing.JPanel;

/**
 * The layer component is used to hide/show components in a card like fashion.
 * Components are collected with add() and only the one chosen by
 * setSelectedIndex() is shown. Only one element can be visible at a time.
 */
public class Layer extends JPanel {
	class LayerComponent {
		private Component mComponent = null;

		private Object mConstraints = null;

		public LayerComponent(Component pComponent, Object pConstraints) {
			this.mComponent = pComponent;
			this.mConstraints = pConstraints;
		}

		public Component getComponent() {
			return this.mComponent;
		}

		public Object getConstraints() {
			return this.mConstraints;
		}
	}

	protected LinkedList<LayerComponent> mComponentList = null;

	protected LayerComponent mCurrVisibleLayerComponent = null;

	/**
	 * The index stays -1 until the first add(Component).
	 */
	protected int mCurrSelectedIdx = -1;

	// =================================================================================
	// CONSTRUCTOR
	// =================================================================================
	/**
	 * Creates a layer with the default layout of the panel
	 */
	public Layer() {
		this.mComponentList = new LinkedList<LayerComponent>();
	}

	/**
	 * Creates a layer using the given layout manager
	 */
	public Layer(LayoutManager pLayout) {
		this();
		this.setLayout(pLayout);
	}

	// =================================================================================
	// PUBLIC METHODS
	// =================================================================================
	@Override
	public Component add(Component pComponent) {
		// Only the first component added this way is displayed, and it becomes index 0. Later ones
		// are listed until selected.
		this.mComponentList.add(new LayerComponent(pComponent, null));
		if (this.mComponentList.size() == 1) {
			this.addImpl(pComponent, null, -1);
			this.mCurrSelectedIdx = 0;
		}
		return pComponent;
	}

	@Override
	public Component add(String pName, Component pComponent) {
		pComponent.setName(pName);
		return this.add(pComponent);
	}

	/**
	 * These index and constraint variants only record the component. Nothing is displayed, even on
	 * an empty layer, and the selected index is unchanged.
	 */
	@Override
	public Component add(Component pComponent, int pIndex) {
		this.mComponentList.add(pIndex, new LayerComponent(pComponent, null));
		return pComponent;
	}

	@Override
	public void add(Component pComponent, Object pConstraints) {
		this.mComponentList.add(new LayerComponent(pComponent, pConstraints));
	}

	@Override
	public void add(Component pComponent, Object pConstraints, int pIndex) {
		this.mComponentList.add(pIndex, new LayerComponent(pComponent,
				pConstraints));
	}

	/**
	 * Set the index of the visible component to <code>pIdx</code>
	 * 
	 * @param pIdx index of the component to show
	 */
	public void setSelectedIndex(int pIdx) {

		// Ignored while the list is empty. An index outside the list makes LinkedList.get() throw.
		if (this.mComponentList.size() == 0) {
			return;
		}

		this.mCurrVisibleLayerComponent = this.mComponentList.get(pIdx);
		// This clears every child of the panel, then adds only the chosen component with its
		// recorded constraints.
		this.removeAll();
		this.addImpl(this.mCurrVisibleLayerComponent.getComponent(),
				this.mCurrVisibleLayerComponent.getConstraints(), -1);

		this.revalidate();
		this.repaint();

		// The index is stored only after the switch has succeeded.
		this.mCurrSelectedIdx = pIdx;
	}

	public int getSelectedIndex() {
		return this.mCurrSelectedIdx;
	}

} // End of class Layer
