package fr.ixsator.android_v2.applet.panel;

import fr.ixsator.android_v2.applet.data.AppletsManager;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.ISignature;
import fr.ixsator.android_v2.applet.data.header.HeaderApplet;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts the applets of an AppletsManager into sections, each opened by a title applet and running
 * to the next title. The applets of a section carry its id (custom data "panelSectionId") and
 * their situation in it (custom data "panelSituation"), kept up to date on every change.
 */
public class BaseAppletsPanel implements AppletsManager.ChangeListener {

	public static final String SECTION_ID_KEY = "panelSectionId";

	/**
	 * A section; indexes are counted from its title (index 0).
	 */
	public class Section {

		private final String id;
		private final HeaderApplet header;

		Section(String id, HeaderApplet header) {
			this.id = id;
			this.header = header;
		}

		public String getId() {
			return id;
		}

		private int start() {
			return header.getPosition();
		}

		private int end() {
			int index = sections.indexOf(this);
			return index + 1 < sections.size() ? sections.get(index + 1).start() : appletsManager.getAppletsCount();
		}

		/**
		 * The applets of the section, its title left out.
		 */
		public List<IApplet> getApplets() {
			List<IApplet> applets = new ArrayList<IApplet>();
			for (int i = start() + 1; i < end(); i++)
				applets.add(appletsManager.getApplet(i));
			return applets;
		}

		/**
		 * Index of the first applet of the section with this signature, -1 when none.
		 */
		public int indexOfApplet(ISignature signature) {
			int start = start();
			for (int i = start + 1; i < end(); i++) {
				if (appletsManager.getApplet(i).getSignature().equals(signature))
					return i - start;
			}
			return -1;
		}

		/**
		 * Inserts an applet at an index of the section (1 = first after the title).
		 */
		public void insertApplet(IApplet applet, int index, boolean refreshData) {
			applet.getCustomData().put(SECTION_ID_KEY, id);
			onSectionInsertion(this, applet);
			appletsManager.insertApplet(applet, start() + index, refreshData);
		}

		public void removeApplet(int index) {
			appletsManager.removeApplet(start() + index);
		}

		/**
		 * Removes every applet of the section but its title.
		 */
		public void clear() {
			while (end() - start() > 1)
				removeApplet(1);
		}

		public void startBulkInsertions() {
			appletsManager.startBulkInsertions();
		}

		public void commitBulkInsertions(boolean refreshData) {
			appletsManager.commitBulkInsertions(refreshData);
		}

		/**
		 * Fetches again the data of the applets of the section.
		 */
		public void refreshData() {
			List<Integer> positions = new ArrayList<Integer>();
			for (int i = start() + 1; i < end(); i++)
				positions.add(i);
			if (!positions.isEmpty())
				appletsManager.refreshData(positions);
		}
	}

	protected final AppletsManager appletsManager;
	private final List<Section> sections = new ArrayList<Section>();

	public BaseAppletsPanel(AppletsManager appletsManager) {
		this.appletsManager = appletsManager;
		appletsManager.addChangeListener(this);
	}

	/**
	 * Adds a section at the end of the panel.
	 */
	protected Section addSection(String id, int titleResId) {
		HeaderApplet header = new HeaderApplet(titleResId);
		Section section = new Section(id, header);
		sections.add(section);
		appletsManager.addApplet(header, true);
		return section;
	}

	public Section getSection(String id) {
		for (Section section : sections) {
			if (section.getId().equals(id))
				return section;
		}
		return null;
	}

	/**
	 * Called before an applet enters a section, e.g. to give it the section's actions.
	 */
	protected void onSectionInsertion(Section section, IApplet applet) {
	}

	private void updateSituations() {
		for (Section section : sections) {
			List<IApplet> applets = section.getApplets();
			for (int i = 0; i < applets.size(); i++) {
				applets.get(i).getCustomData().put(AppletPanelSituation.CUSTOM_DATA_KEY,
						AppletPanelSituation.PositionInSection.of(i, applets.size()).getValue());
			}
		}
	}

	@Override
	public DataPosition dataPosition() {
		return DataPosition.Adder;
	}

	@Override
	public void onAppletInsertion(AppletsManager appletsManager, IApplet applet, int position) {
		updateSituations();
	}

	@Override
	public void onAppletDeletion(AppletsManager appletsManager, IApplet applet, int position) {
		updateSituations();
	}

	@Override
	public void onAppletChange(AppletsManager appletsManager, IApplet applet, int position) {
	}

	@Override
	public void onAppletMove(AppletsManager appletsManager, IApplet applet, int curPosition, int newPosition) {
		updateSituations();
	}
}
