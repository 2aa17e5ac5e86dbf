/* Stand-in only, no such class in the server: the player's client as the packets sent to it leave it.
   Titles, action bars, chat lines and opened books go to the CraftPlayer's record of what the player saw;
   the packet sidebar (objectives, scores, teams) and packet-only entities such as hologram lines are kept
   here. setListener is told each visible change, for the console. */
package net.minecraft.server.v1_8_R3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;

public class ClientView implements PacketListenerPlayOut {

    private static final int SIDEBAR_SLOT = 1;
    private static final int MAX_SIDEBAR_LINES = 15;

    private static final class Shown {
        double x;
        double y;
        double z;
        String name = "";
        boolean nameVisible;
    }

    private final CraftPlayer player;
    private Consumer<String> listener = line -> { };
    private String subtitle = "";
    /**
     * These are the 1.8 client's default fade-in, stay and fade-out in ticks, used until a TIMES
     * packet arrives.
     */
    private int[] times = {10, 70, 20};
    private final Map<String, String> objectives = new HashMap<>();
    private final Map<String, Map<String, Integer>> scores = new HashMap<>();
    private String sidebarObjective;
    private final Map<String, String[]> teams = new HashMap<>();
    private final Map<String, String> entryTeams = new HashMap<>();
    private final Map<Integer, Shown> entities = new TreeMap<>();

    public ClientView(CraftPlayer player) {
        this.player = player;
    }

    private void tell(String change) {
        this.listener.accept(change);
    }

    private static String text(IChatBaseComponent component) {
        return component == null ? "" : component.getText();
    }

    public synchronized String getSidebarTitle() {
        return this.sidebarObjective == null ? null : this.objectives.get(this.sidebarObjective);
    }

    /** Top to bottom: highest score first, each entry between its team's prefix and suffix. */
    public synchronized List<String> getSidebarLines() {
        if (this.sidebarObjective == null) return Collections.emptyList();
        List<Map.Entry<String, Integer>> rows = new ArrayList<>(this.scores.getOrDefault(this.sidebarObjective, Collections.emptyMap()).entrySet());
        rows.sort(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()).thenComparing(Map.Entry.comparingByKey()));
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, Integer> row : rows.subList(0, Math.min(MAX_SIDEBAR_LINES, rows.size()))) {
            String[] team = this.teams.get(this.entryTeams.get(row.getKey()));
            lines.add(team == null ? row.getKey() : team[0] + row.getKey() + team[1]);
        }
        return lines;
    }

    private String sidebar() {
        return getSidebarTitle() + " " + getSidebarLines();
    }

    @Override
    public synchronized void a(PacketPlayOutTitle packet) {
        switch (packet.getAction()) {
            case TITLE:
                String title = text(packet.getText());
                this.player.sendTitle(title, this.subtitle, this.times[0], this.times[1], this.times[2]);
                tell("title: " + title + (this.subtitle.isEmpty() ? "" : " / " + this.subtitle));
                break;
            case SUBTITLE:
                // Kept until the next title shows it.
                this.subtitle = text(packet.getText());
                break;
            case TIMES:
                this.times = new int[]{packet.getFadeIn(), packet.getStay(), packet.getFadeOut()};
                break;
            // CLEAR and RESET both land here, and the times stay as they were; a 1.8 client puts
            // them back to 10, 70, 20 on RESET.
            default:
                this.subtitle = "";
                this.player.resetTitle();
                tell("title cleared");
                break;
        }
    }

    @Override
    public synchronized void a(PacketPlayOutChat packet) {
        // Position 2 is the 1.8 action bar; 0 and 1 (chat and system message) both go to chat.
        if (packet.getPosition() == 2) {
            this.player.getReceivedActionBars().add(text(packet.getText()));
            tell("action bar: " + text(packet.getText()));
        } else {
            this.player.sendMessage(text(packet.getText()));
        }
    }

    @Override
    public synchronized void a(PacketPlayOutScoreboardObjective packet) {
        String before = sidebar();
        if (packet.getMode() == 1) {
            this.objectives.remove(packet.getName());
            this.scores.remove(packet.getName());
            if (packet.getName().equals(this.sidebarObjective)) this.sidebarObjective = null;
        } else {
            this.objectives.put(packet.getName(), packet.getDisplayName());
        }
        sidebarChanged(before);
    }

    @Override
    public synchronized void a(PacketPlayOutScoreboardDisplayObjective packet) {
        if (packet.getSlot() != SIDEBAR_SLOT) return;
        String before = sidebar();
        this.sidebarObjective = packet.getObjective() == null || packet.getObjective().isEmpty() ? null : packet.getObjective();
        sidebarChanged(before);
    }

    @Override
    public synchronized void a(PacketPlayOutScoreboardScore packet) {
        String before = sidebar();
        if (packet.getAction() == PacketPlayOutScoreboardScore.EnumScoreboardAction.REMOVE) {
            // An empty objective removes the entry from every objective, as a 1.8 client does.
            if (packet.getObjective() == null || packet.getObjective().isEmpty())
                this.scores.values().forEach(entries -> entries.remove(packet.getEntry()));
            else if (this.scores.containsKey(packet.getObjective()))
                this.scores.get(packet.getObjective()).remove(packet.getEntry());
        } else {
            this.scores.computeIfAbsent(packet.getObjective(), name -> new HashMap<>()).put(packet.getEntry(), packet.getScore());
        }
        sidebarChanged(before);
    }

    @Override
    public synchronized void a(PacketPlayOutScoreboardTeam packet) {
        String before = sidebar();
        String name = packet.getName();
        switch (packet.getMode()) {
            case 0:
            case 2:
                this.teams.put(name, new String[]{packet.getPrefix(), packet.getSuffix()});
                if (packet.getMode() == 2) break;
                // Created with its entries.
            case 3:
                for (String entry : packet.getEntries()) this.entryTeams.put(entry, name);
                break;
            case 1:
                this.teams.remove(name);
                this.entryTeams.values().removeIf(name::equals);
                break;
            case 4:
                for (String entry : packet.getEntries()) this.entryTeams.remove(entry, name);
                break;
            default:
                break;
        }
        sidebarChanged(before);
    }

    private void sidebarChanged(String before) {
        String after = sidebar();
        if (!after.equals(before)) tell("sidebar: " + after);
    }

    private void spawn(int id, double x, double y, double z, List<DataWatcher.WatchableObject> values) {
        Shown shown = new Shown();
        shown.x = x;
        shown.y = y;
        shown.z = z;
        this.entities.put(id, shown);
        apply(id, shown, values);
    }

    private void apply(int id, Shown shown, List<DataWatcher.WatchableObject> values) {
        if (values == null) return;
        String before = shown.nameVisible ? shown.name : null;
        for (DataWatcher.WatchableObject value : values) {
            // Index 2 is the custom name and 3 its visibility flag, as in 1.8 entity metadata; a
            // name counts as shown only while the flag is non-zero.
            if (value.a() == 2) shown.name = (String) value.b();
            if (value.a() == 3) shown.nameVisible = (Byte) value.b() != 0;
        }
        String after = shown.nameVisible ? shown.name : null;
        if (after != null && !after.equals(before))
            tell(String.format("entity %d shows \"%s\" at %.1f, %.1f, %.1f", id, after, shown.x, shown.y, shown.z));
    }

    @Override
    public synchronized void a(PacketPlayOutSpawnEntity packet) {
        // Object spawn packets carry no metadata, so such an entity shows a name only after a
        // later metadata packet.
        spawn(packet.getId(), packet.getX(), packet.getY(), packet.getZ(), null);
    }

    @Override
    public synchronized void a(PacketPlayOutSpawnEntityLiving packet) {
        spawn(packet.getId(), packet.getX(), packet.getY(), packet.getZ(), packet.getValues());
    }

    @Override
    public synchronized void a(PacketPlayOutEntityMetadata packet) {
        Shown shown = this.entities.get(packet.getId());
        if (shown != null) apply(packet.getId(), shown, packet.getValues());
    }

    @Override
    public synchronized void a(PacketPlayOutEntityTeleport packet) {
        Shown shown = this.entities.get(packet.getId());
        if (shown == null) return;
        shown.x = packet.getX();
        shown.y = packet.getY();
        shown.z = packet.getZ();
    }

    @Override
    public synchronized void a(PacketPlayOutEntityDestroy packet) {
        for (int id : packet.getIds()) {
            Shown shown = this.entities.remove(id);
            if (shown != null && shown.nameVisible) tell("entity " + id + " (\"" + shown.name + "\") removed");
        }
    }

    /** "MC|BOpen" opens the book the player holds. */
    @Override
    public synchronized void a(PacketPlayOutCustomPayload packet) {
        if (!"MC|BOpen".equals(packet.getChannel())) return;
        org.bukkit.inventory.ItemStack held = this.player.getInventory().getItemInHand();
        if (held == null || held.getType() != org.bukkit.Material.WRITTEN_BOOK) return;
        this.player.openBook(held.clone());
        tell("opened a book");
    }
}
