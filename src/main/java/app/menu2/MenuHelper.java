/*
 * Static entry point to the MenuItem2 menu catalog. Each method passes the anonymous-user flag to
 * the matching catalog query and returns that query's list.
 */
package app.menu2;

import java.util.List;

public final class MenuHelper {

  // Loads the menu catalog when this class is initialized
  static {
    // Reading the static field runs MenuItem2's class initialization before any getter is used.
    MenuItem2.Catalog catalog = MenuItem2.catalog;
  }

  public static List<MenuItem2> getMainMenus(boolean isAnonymousUser){
    return MenuItem2.catalog.getMainMenus(isAnonymousUser);
  }

  public static List<MenuItem2> getSubCashMenus(boolean isAnonymousUser){
    return MenuItem2.catalog.getSubCashMenus(isAnonymousUser);
  }

  public static List<MenuItem2> getSubTradeMenus(boolean isAnonymousUser){
    return MenuItem2.catalog.getSubTradeMenus(isAnonymousUser);
  }

  public static List<MenuItem2> getSubAccountMenus(boolean isAnonymousUser){
    return MenuItem2.catalog.getSubAccountMenus(isAnonymousUser);
  }

  public static List<MenuItem2> getSubChargeMenus(boolean isAnonymousUser){
    return MenuItem2.catalog.getSubChargeMenus(isAnonymousUser);
  }

  public static List<MenuItem2> getSubStockMenus(boolean isAnonymousUser){
    return MenuItem2.catalog.getSubStockMenus(isAnonymousUser);
  }
}
