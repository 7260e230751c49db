/*
 * Builds a list of twenty ClassificationItem entries and fills it once, when the list is
 * constructed. Each entry gets a name and a key from decoded strings, and each gets type 1.
 * Because the class is itself an ArrayList, callers use it directly as the list, and they see the
 * entries in the order they were added.
 */
package com.solnoro.powerful.recycleview.item;

import android.content.Context;

import java.util.ArrayList;

import nplus.n.p.NPStringFogPlus;

/**
 * Extends ArrayList so the defaults live in the list itself, and add, get and remove all act on
 * that same storage.
 */
public class DefaultEntryList extends ArrayList<ClassificationItem> {

  /**
   * A new instance starts empty and is filled only through populateDefaults, so right after
   * construction it holds exactly the entries that method appends.
   */
  public DefaultEntryList(Context ctx) {
    // 初始化默认数据 20个
    populateDefaults();
  }

  /**
   * Appends rather than replaces: each call adds twenty more items after any already present.
   * Nothing here clears the list or checks for duplicates, so calling it again on a filled list
   * gives forty entries with the block contents repeated.
   */
  public void populateDefaults() {
    // Every block repeats the same steps: create an item, set its name, set type 1, set its key,
    // then add it. An item's position is its block number minus one, so item1 sits at index 0 and
    // item20 at index 19.
    ClassificationItem item1 = new ClassificationItem();
    item1.setName(NPStringFogPlus.decode(new byte[]{}));
    // Every default gets the same type 1, so the type alone never tells these entries apart; any
    // difference between them must come from name and key.
    item1.setType(1);
    item1.setKey(NPStringFogPlus.decode(new byte[]{}));
    // add appends at the end of the list, so moving a block changes the position callers see for
    // that entry.
    add(item1);

    ClassificationItem item2 = new ClassificationItem();
    item2.setName(NPStringFogPlus.decode(new byte[]{}));
    item2.setType(1);
    item2.setKey(NPStringFogPlus.decode(new byte[]{}));
    add(item2);

    ClassificationItem item3 = new ClassificationItem();
    item3.setName(NPStringFogPlus.decode(new byte[]{}));
    item3.setType(1);
    item3.setKey(NPStringFogPlus.decode(new byte[]{}));
    add(item3);

    ClassificationItem item4 = new ClassificationItem();
    item4.setName(NPStringFogPlus.decode(new byte[]{}));
    item4.setType(1);
    item4.setKey(NPStringFogPlus.decode(new byte[]{}));
    add(item4);

    ClassificationItem item5 = new ClassificationItem();
    item5.setName(NPStringFogPlus.decode(new byte[]{}));
    item5.setType(1);
    item5.setKey(NPStringFogPlus.decode(new byte[]{}));
    add(item5);

    ClassificationItem item6 = new ClassificationItem();
    item6.setName(NPStringFogPlus.decode(new byte[]{}));
    item6.setType(1);
    item6.setKey(NPStringFogPlus.decode(new byte[]{}));
    add(item6);

    ClassificationItem item7 = new ClassificationItem();
    item7.setName(NPStringFogPlus.decode(new byte[]{}));
    item7.setType(1);
    item7.setKey(NPStringFogPlus.decode(new byte[]{}));
    add(item7);

    ClassificationItem item8 = new ClassificationItem();
    item8.setName(NPStringFogPlus.decode(new byte[]{}));
    item8.setType(1);
    item8.setKey(NPStringFogPlus.decode(new byte[]{}));
    add(item8);

    ClassificationItem item9 = new ClassificationItem();
    item9.setName(NPStringFogPlus.decode(new byte[]{}));
    item9.setType(1);
    item9.setKey(NPStringFogPlus.decode(new byte[]{}));
    add(item9);

    ClassificationItem item10 = new ClassificationItem();
    item10.setName(NPStringFogPlus.decode(new byte[]{}));
    item10.setType(1);
    item10.setKey(NPStringFogPlus.decode(new byte[]{}));
    add(item10);

    ClassificationItem item11 = new ClassificationItem();
    item11.setName(NPStringFogPlus.decode(new byte[]{}));
    item11.setType(1);
    item11.setKey(NPStringFogPlus.decode(new byte[]{}));
    add(item11);

    ClassificationItem item12 = new ClassificationItem();
    item12.setName(NPStringFogPlus.decode(new byte[]{}));
    item12.setType(1);
    item12.setKey(NPStringFogPlus.decode(new byte[]{}));
    add(item12);

    ClassificationItem item13 = new ClassificationItem();
    item13.setName(NPStringFogPlus.decode(new byte[]{}));
    item13.setType(1);
    item13.setKey(NPStringFogPlus.decode(new byte[]{}));
    add(item13);

    ClassificationItem item14 = new ClassificationItem();
    item14.setName(NPStringFogPlus.decode(new byte[]{}));
    item14.setType(1);
    item14.setKey(NPStringFogPlus.decode(new byte[]{}));
    add(item14);

    ClassificationItem item15 = new ClassificationItem();
    item15.setName(NPStringFogPlus.decode(new byte[]{}));
    item15.setType(1);
    item15.setKey(NPStringFogPlus.decode(new byte[]{}));
    add(item15);

    ClassificationItem item16 = new ClassificationItem();
    item16.setName(NPStringFogPlus.decode(new byte[]{}));
    item16.setType(1);
    item16.setKey(NPStringFogPlus.decode(new byte[]{}));
    add(item16);

    ClassificationItem item17 = new ClassificationItem();
    item17.setName(NPStringFogPlus.decode(new byte[]{}));
    item17.setType(1);
    item17.setKey(NPStringFogPlus.decode(new byte[]{}));
    add(item17);

    ClassificationItem item18 = new ClassificationItem();
    item18.setName(NPStringFogPlus.decode(new byte[]{}));
    item18.setType(1);
    item18.setKey(NPStringFogPlus.decode(new byte[]{}));
    add(item18);

    ClassificationItem item19 = new ClassificationItem();
    item19.setName(NPStringFogPlus.decode(new byte[]{}));
    item19.setType(1);
    item19.setKey(NPStringFogPlus.decode(new byte[]{}));
    add(item19);

    ClassificationItem item20 = new ClassificationItem();
    item20.setName(NPStringFogPlus.decode(new byte[]{}));
    item20.setType(1);
    item20.setKey(NPStringFogPlus.decode(new byte[]{}));
    // After this last add, a list that started empty has size 20.
    add(item20);
  }

}
