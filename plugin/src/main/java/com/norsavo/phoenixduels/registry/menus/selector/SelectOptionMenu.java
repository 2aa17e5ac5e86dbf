/*
 * Shows a paged chooser inventory: option items are laid out seven per row in columns 2 to 8
 * across itemRows rows, above a bottom row of filler with a back button at its centre. Arrow items
 * in columns 1 and 9 move between pages. open creates a PaginationWrapper holder that tracks the
 * current page, and setup reads the page back from the inventory holder, so setup depends on that
 * holder. Clicking an enabled option passes its object to the consumer and then runs the back
 * consumer; clicking a disabled option runs only its disabledClick. All styling comes from the
 * "select_option_menu" configuration in MenuRegistry.
 */
package com.norsavo.phoenixduels.registry.menus.selector;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.inventory.CustomInventory;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.xseries.XMaterial;
import com.norsavo.phoenixduels.registry.MenuRegistry;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

@Getter
public class SelectOptionMenu<T> extends CustomInventory {
	/**
	 * List order is display order; each page shows the next itemRows * 7 entries.
	 */
	private final List<OptionItem<T>> items;
	private final int itemRows;
	private final Consumer<T> consumer;
	/**
	 * Set to a no-op in the constructor, so the back click and the post-selection call have
	 * something to run until the setter replaces it.
	 */
	@Setter
	protected Consumer<InventoryClickEvent> backConsumer;
	@Setter
	protected InventoryHolder cachedHolder;

	/**
	 * Defaults to three item rows, giving a four-row inventory.
	 */
	public SelectOptionMenu(ServerPlugin plugin, String name, List<OptionItem<T>> items, Consumer<T> consumer) {
		this(plugin, name, items, 3, consumer);
	}

	public SelectOptionMenu(ServerPlugin plugin, String name, List<OptionItem<T>> items, int itemRows, Consumer<T> consumer) {
		// One extra row is added below the options for the border, the back button and nothing
		// else.
		super(plugin, name, 1 + itemRows);
		this.items = items;
		this.itemRows = itemRows;
		this.consumer = consumer;
		backConsumer = event -> {};
	}

	@Override
	public void setup(Player player, Inventory inventory) {
		// The cast expects the PaginationWrapper created in open; any other holder type throws
		// ClassCastException.
		PaginationWrapper holder = (PaginationWrapper) inventory.getHolder();
		SelectOptionMenuConfiguration config = (SelectOptionMenuConfiguration) MenuRegistry.getInstance().getConfiguration("select_option_menu");

		// With 3 rows, a page holds 21 items, so 45 items give ceil(45 / 21) = 3 pages. An empty
		// list gives 0 pages and no next arrow.
		int maxItemsPerPage = itemRows * 7;
		int maxPages = (int) Math.ceil((double) items.size() / maxItemsPerPage);

		ItemStack glass = ItemBuilder.of(config.getFillerMaterial().parseItem()).setDisplayName(config.getFillerDisplayName()).build();
		fillBottomBorder(glass);

		// getRows() is itemRows + 1, so this places the back item at the centre of the bottom row.
		setItem(5, getRows(), ItemBuilder.of(config.getBackMaterial().parseItem()).setDisplayName(config.getBackDisplayName()), event -> backConsumer.accept(event));

		// The arrows go in row 2, or in row 3 when there are five item rows; either way they sit
		// in the middle row for 3 or 5 rows.
		int paginationY = 2;
		if (itemRows == 5) {
			paginationY = 3;
		}

		// The previous arrow only appears from page 2 on. Clicking it lowers the page and redraws
		// through updateInventorySync.
		if (holder.getCurrentPage() != 1) {
			int previousPage = holder.getCurrentPage() - 1;
			setItem(1, paginationY, ItemBuilder.of(config.getPreviousPageMaterial().parseItem())
					.setDisplayName(Translations.r(config.getPreviousPageDisplayName(), "%page%", previousPage))
					.setLore(Translations.r(config.getPreviousPageLore(), "%page%", previousPage)), __ -> {
				holder.setCurrentPage(holder.getCurrentPage() - 1);
				updateInventorySync(player);
			});
		}

		// The next arrow only appears while the current page is below maxPages.
		if (holder.getCurrentPage() < maxPages) {
			int nextPage = holder.getCurrentPage() + 1;
			setItem(9, paginationY, ItemBuilder.of(config.getNextPageMaterial().parseItem())
					.setDisplayName(Translations.r(config.getNextPageDisplayName(), "%page%", nextPage))
					.setLore(Translations.r(config.getNextPageLore(), "%page%", nextPage)), __ -> {
				holder.setCurrentPage(holder.getCurrentPage() + 1);
				updateInventorySync(player);
			});
		}

		// Index of the first option on this page. For example, page 2 with 21 per page starts at
		// index 21.
		int i = (holder.getCurrentPage() - 1) * maxItemsPerPage;
		for (int y = 1; y <= itemRows; y++) {
			for (int x = 2; x <= 8; x++) {
				// Stops once the list runs out, leaving the remaining cells of the last page
				// empty.
				if (i >= items.size()) return;

				OptionItem<T> option = items.get(i);

				setItem(x, y, ItemBuilder.of(option.material).setDisplayName(option.displayName).setLore(option.lore), event -> {
					if (option.disabled) {
						// A disabled option may still react, e.g. by showing why it is locked.
						if (option.disabledClick != null) option.disabledClick.accept(player);
						return;
					}
					// After the selected object is handed over, the back consumer receives the
					// same click event.
					consumer.accept(option.object);
					backConsumer.accept(event);
				});
				i++;
			}
		}
	}

	@Override
	public void open(Player player) {
		// Each open gets a new wrapper, so the page position is not carried over from a previous
		// open.
		open(player, new PaginationWrapper(this));
	}

	@Getter
	public static class SelectOptionMenuConfiguration extends Configuration {
		@ConfigField(path = "back-item.material")
		protected ComplexMaterial backMaterial = new ComplexMaterial(XMaterial.FEATHER);
		@ConfigField(path = "back-item.display-name")
		protected String backDisplayName = "&6Go Back";
		@ConfigField(path = "filler-item.material")
		protected ComplexMaterial fillerMaterial = new ComplexMaterial(XMaterial.BLACK_STAINED_GLASS_PANE);
		@ConfigField(path = "filler-item.display-name")
		protected String fillerDisplayName = "&2";
		@ConfigField(path = "previous-page-item.material")
		protected ComplexMaterial previousPageMaterial = new ComplexMaterial(XMaterial.ARROW);
		@ConfigField(path = "previous-page-item.display-name")
		protected String previousPageDisplayName = "&6Previous page - Page %page%";
		@ConfigField(path = "previous-page-item.lore")
		protected List<String> previousPageLore = Lists.newArrayList("&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<&a<&2<");
		@ConfigField(path = "next-page-item.material")
		protected ComplexMaterial nextPageMaterial = new ComplexMaterial(XMaterial.ARROW);
		@ConfigField(path = "next-page-item.display-name")
		protected String nextPageDisplayName = "&6Next page - Page %page%";
		@ConfigField(path = "next-page-item.lore")
		protected List<String> nextPageLore = Lists.newArrayList("&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>&a>&2>");

		/**
		 * Returns a fresh instance with the field defaults, not a copy of the current values.
		 */
		@Override
		public SelectOptionMenuConfiguration clone() {
			return new SelectOptionMenuConfiguration();
		}
	}

	/**
	 * One selectable entry: the object handed to the consumer, its icon item, and the name and
	 * lore shown on it. disabled starts false, and disabledClick is optional.
	 */
	@Getter
	public static class OptionItem<T> {
		private final T object;
		private final ItemStack material;
		private final String displayName;
		private final List<String> lore;
		@Setter
		private boolean disabled;
		/**
		 * Runs instead of the selection when a disabled option is clicked.
		 */
		@Setter
		private Consumer<Player> disabledClick;

		/**
		 * XMaterial icons are turned into an ItemStack with parseItem when the option is built.
		 */
		public OptionItem(T object, XMaterial material, String displayName, List<String> lore) {
			this.object = object;
			this.material = material.parseItem();
			this.displayName = displayName;
			this.lore = lore;
		}

		public OptionItem(T object, Material material, String displayName, List<String> lore) {
			this.object = object;
			this.material = new ItemStack(material);
			this.displayName = displayName;
			this.lore = lore;
		}

		/**
		 * Array lore is put into a new list; the List overloads keep the list passed in.
		 */
		public OptionItem(T object, XMaterial material, String displayName, String[] lore) {
			this.object = object;
			this.material = material.parseItem();
			this.displayName = displayName;
			this.lore = Lists.newArrayList(lore);
		}

		/**
		 * The given ItemStack is stored as is and used directly as the icon.
		 */
		public OptionItem(T object, ItemStack item, String displayName, List<String> lore) {
			this.object = object;
			this.material = item;
			this.displayName = displayName;
			this.lore = lore;
		}

		public OptionItem(T object, ItemStack item, String displayName, String[] lore) {
			this.object = object;
			this.material = item;
			this.displayName = displayName;
			this.lore = Lists.newArrayList(lore);
		}
	}
}
