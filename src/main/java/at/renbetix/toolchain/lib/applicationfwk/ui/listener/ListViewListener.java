package at.renbetix.toolchain.lib.applicationfwk.ui.listener;

/**
 * Interface für Aktionen auf den Elementen einer Listenansicht.
 */
public interface ListViewListener {
  /**
   * No action takes an argument, so the implementation must track which element it targets.
   */
  void addElement();

  void deleteElement();

  void moveElementUp();

  void moveElementDown();
}
