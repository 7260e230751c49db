/*
 * Builds a fixed, ordered two-level list of categories from constant data inside populate, where
 * each category holds its own list of channel items. The constructor calls populate, so a new
 * instance already holds all ten categories. The list itself is the state that callers read. Each
 * name comes from an NPStringFogPlus.decode call on a byte array. The position of every category
 * and channel follows the order of the add calls, so reordering those blocks changes which index
 * each entry has.
 */
package com.solnoro.powerful.cache;

import android.content.Context;

import java.util.ArrayList;

import nplus.n.p.NPStringFogPlus;

/**
 * Because the class extends ArrayList, callers can iterate, index and size the categories
 * directly: get(0) is the first category built in populate and get(9) the last.
 */
public class CategoryList extends ArrayList<Category>
{
    /**
     * The context argument is not read here. Construction only fills the list, so the cost of
     * creating every Category and ChannelItem is paid in the constructor.
     */
    public CategoryList(Context context)
    {
        // Runs once per construction. Since populate only appends and nothing clears the list
        // first, calling populate again on the same instance leaves twenty categories, with every
        // block repeated.
        populate();
    }

    // Fills the list with the built-in categories and their channels.
    public void populate()
    {
        // These two working variables are reused for every entry. The list keeps the reference
        // passed to each add call, so pointing the variable at a new object afterwards does not
        // change entries already stored.
        Category category;
        ChannelItem channel;

        // The first category is added with no channels, so code that reads it must handle an empty
        // channels list.
        category = new Category();
        category.name = NPStringFogPlus.decode(new byte[]{});
        add(category);

        // The second category gets five channels, stored in category.channels in the order they
        // are added here.
        category = new Category();
        category.name = NPStringFogPlus.decode(new byte[]{});
        
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        // This is appended at index 1; category indices count categories only, not the channels
        // inside them.
        add(category);
        
        // The third category holds ten channels, at indices 0 through 9 of its channels list, and
        // is appended at index 2.
        category = new Category();
        category.name = NPStringFogPlus.decode(new byte[]{});
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});

        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});

        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});

        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});

        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});

        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});

        category.channels.add(channel);
        add(category);
        
        // The fourth category holds six channels and becomes index 3.
        category = new Category();
        category.name = NPStringFogPlus.decode(new byte[]{});
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});

        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});

        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});

        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});

        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});

        category.channels.add(channel);
        add(category);
        
        // The fifth category also holds six channels and becomes index 4.
        category = new Category();
        category.name = NPStringFogPlus.decode(new byte[]{});
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});

        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});

        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});

        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});

        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        add(category);
        
        // The sixth category holds six channels and becomes index 5.
        category = new Category();
        category.name = NPStringFogPlus.decode(new byte[]{});
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        add(category);

        // The seventh category has the largest set, twelve channels. Across the seven categories
        // that have channels, the total is 5 + 10 + 6 + 6 + 6 + 12 + 6 = 51 channel items.
        category = new Category();
        category.name = NPStringFogPlus.decode(new byte[]{});
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        // This is appended at index 6, so its channels are reached as get(6).channels, with
        // indices 0 through 11.
        add(category);

        // The eighth category holds six channels and is appended at index 7.
        category = new Category();
        category.name = NPStringFogPlus.decode(new byte[]{});
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        channel = new ChannelItem();
        channel.name = NPStringFogPlus.decode(new byte[]{});
        category.channels.add(channel);
        add(category);

        // Like the first category, the ninth is added with an empty channel list, at index 8.
        category = new Category();
        category.name = NPStringFogPlus.decode(new byte[]{});
        add(category);

        // The tenth and last category also has no channels. It sits at index 9, which brings the
        // list size to ten after a single populate call.
        category = new Category();
        category.name = NPStringFogPlus.decode(new byte[]{});
        add(category);
    }
}
