/*
 * Shows a client-side editor for a list of balance entries grouped into categories, where the user
 * edits numbers, colors, on/off toggles and id lists and sends the changes to the server. The
 * constructor fills `edits` with each entry's current value as text. `refreshCategories` and
 * `filtered` then work out which categories and rows are visible under the current mode, category
 * and search query. `rebuildRows` replaces the per-row edit boxes and toggle buttons, and changes
 * to search, mode, category, scroll, page or a toggle all end in a call to it. `apply` sends only
 * keys recorded in `dirty`, or on reset the keys to remove, inside a DanielBalanceApplyMessage.
 */
package com.zenmevio.auramonster.client.screens;

import com.zenmevio.auramonster.AuraMonsterMod;
import com.zenmevio.auramonster.balance.DanielBalanceEntry;
import com.zenmevio.auramonster.init.AuraMonsterModSounds;
import com.zenmevio.auramonster.network.DanielBalanceApplyMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraftforge.registries.RegistryObject;

public class DanielBalanceScreen extends Screen {
    private static final int PANEL = -803989468;
    private static final int MUTED = -7363913;
    private static final int TEXT = -1378049;
    private static final int BAD = -41862;
    private static final int CATEGORY_X_OFFSET = 10;
    private static final int CATEGORY_WIDTH = 154;
    /**
     * The value pane starts 10 + 154 + 26 = 190 px from the panel's left edge, just past the
     * category column and a 26 px gap.
     */
    private static final int MAIN_X_OFFSET = CATEGORY_X_OFFSET + CATEGORY_WIDTH + 26;
    private static final int RIGHT_PAD = 22;
    /**
     * Icon atlases for category rows; drawCategories reads a 14x14 tile at column slot * 14 from
     * an 84x14 texture, so slots 0 to 5 exist.
     */
    private static final ResourceLocation BASE_ICONS = danielIconAtlas("abilities.png");
    private static final ResourceLocation FLOW_ICONS = danielIconAtlas("abilities_flow.png");
    private static final ResourceLocation BEATRICE_ICONS = danielIconAtlas("abilities_beako.png");
    private static final ResourceLocation BEATRICE_FLOW_ICONS = danielIconAtlas("abilities_beako_flow.png");
    private static final ResourceLocation BEATRICE_CHANT_ICONS = danielIconAtlas("abilities_beako_chant.png");
    /**
     * A copy of the caller's list, so later changes to that list do not change what this screen
     * shows.
     */
    private final List<DanielBalanceEntry> entries;
    private final List<String> categories = new ArrayList<>();
    /**
     * Maps each entry key to its current text; it is filled for every entry in the constructor and
     * is read by visibility checks as well as by apply.
     */
    private final Map<String, String> edits = new LinkedHashMap<>();
    /**
     * Keys the user has changed through a box or toggle; apply sends only these, and the set is
     * never cleared.
     */
    private final Set<String> dirty = new LinkedHashSet<>();
    /**
     * Rows whose widgets are currently added; rebuildRows removes those widgets before it adds new
     * ones.
     */
    private final List<Row> visibleRows = new ArrayList<>();
    /**
     * The selected category, or null when no entry passes the mode and search filters.
     */
    private String category;
    private EditBox search;
    private Button modeButton;
    private Button categoryPreviousButton;
    private Button categoryNextButton;
    private Button valuePreviousButton;
    private Button valueNextButton;
    /**
     * Index in filtered() of the first row on screen.
     */
    private int scroll;
    private int categoryPage;
    /**
     * Counts down from 40 after apply, and the "Saved" label shows while it is above zero.
     */
    private int savedTicks;
    private boolean advancedMode;
    /**
     * Makes the open sound play only the first time m_7856_ runs.
     */
    private boolean openSoundPlayed;

    public DanielBalanceScreen(List<DanielBalanceEntry> entries) {
        super(net.minecraft.network.chat.Component.m_237113_("Aura Monster Balancing :)"));
        this.entries = new ArrayList<>(entries);
        for (DanielBalanceEntry entry : entries) {
            // Text entries keep their raw text, color entries become "#RRGGBB" and others use
            // trimmed decimals, so 3.0 becomes "3" and a color of 255 becomes "#0000FF".
            edits.put(entry.key(), entry.text() ? entry.textValue() : isColor(entry) ? formatHex(entry.value()) : format(entry.value()));
        }
        // This runs before any widget exists, so search is null and matchesSearch treats the query
        // as empty.
        refreshCategories();
    }

    public static void open(List<DanielBalanceEntry> entries) {
        Minecraft.m_91087_().m_91152_(new DanielBalanceScreen(entries));
    }

    @Override
    protected void m_7856_() {
        // Clears the row records so that rebuildRows below starts from an empty list.
        visibleRows.clear();
        int x = left();
        int y = top();
        int w = panelWidth();

        // The 72 px mode button at w - 82 ends 10 px before the panel's right edge.
        int modeX = x + w - 82;
        search = new EditBox(f_96547_, x + CATEGORY_X_OFFSET, y + 32, CATEGORY_WIDTH, 16, net.minecraft.network.chat.Component.m_237113_("search"));
        search.m_94199_(64);
        search.m_257771_(net.minecraft.network.chat.Component.m_237119_());
        search.m_94144_("");
        // Any text change resets scroll and the category page, because the old positions may lie
        // past the end of the shorter list. Categories are refreshed before rows so that
        // filtered() uses a valid category.
        search.m_94151_(v -> {
            scroll = 0;
            categoryPage = 0;
            refreshCategories();
            rebuildRows();
        });
        m_142416_(search);
        // Switching mode can empty the current category, so refreshCategories may pick a different
        // one before the rows are rebuilt.
        modeButton = m_142416_(new DanielButton(modeX, y + 8, 72, 18, modeText(), b -> {
            advancedMode = !advancedMode;
            refreshCategories();
            scroll = 0;
            categoryPage = 0;
            modeButton.m_93666_(modeText());
            rebuildRows();
        }, AuraMonsterModSounds.UI_TAB));

        int buttonY = y + panelHeight() - 28;
        // Apply, Reset and Close are 58 px wide at w - 198, w - 134 and w - 70, which leaves 6 px
        // gaps and ends 12 px from the right edge.
        m_142416_(new DanielButton(x + w - 198, buttonY, 58, 20, net.minecraft.network.chat.Component.m_237113_("Apply"), b -> apply(false), AuraMonsterModSounds.UI_SELECT));
        m_142416_(new DanielButton(x + w - 134, buttonY, 58, 20, net.minecraft.network.chat.Component.m_237113_("Reset"), b -> apply(true), AuraMonsterModSounds.UI_SELECT));
        m_142416_(new DanielButton(x + w - 70, buttonY, 58, 20, net.minecraft.network.chat.Component.m_237113_("Close"), b -> m_7379_(), null));
        categoryPreviousButton = m_142416_(new DanielButton(x + CATEGORY_X_OFFSET, buttonY, 24, 20, net.minecraft.network.chat.Component.m_237113_("<"), b -> turnCategoryPage(-1), AuraMonsterModSounds.UI_CURSOR, 0.38F, DanielButton.Style.PAGER));
        categoryNextButton = m_142416_(new DanielButton(x + CATEGORY_X_OFFSET + CATEGORY_WIDTH - 24, buttonY, 24, 20, net.minecraft.network.chat.Component.m_237113_(">"), b -> turnCategoryPage(1), AuraMonsterModSounds.UI_CURSOR, 0.38F, DanielButton.Style.PAGER));
        int valuePaneWidth = w - MAIN_X_OFFSET - RIGHT_PAD;
        // The value pager spans 104 px (two 24 px buttons with 56 px between them) and is centred
        // in the value pane; the next button sits at +80.
        int valuePageX = x + MAIN_X_OFFSET + (valuePaneWidth - 104) / 2;
        int valuePageY = buttonY - 27;
        valuePreviousButton = m_142416_(new DanielButton(valuePageX, valuePageY, 24, 18, net.minecraft.network.chat.Component.m_237113_("<"), b -> turnValuePage(-1), AuraMonsterModSounds.UI_CURSOR, 0.38F, DanielButton.Style.PAGER));
        valueNextButton = m_142416_(new DanielButton(valuePageX + 80, valuePageY, 24, 18, net.minecraft.network.chat.Component.m_237113_(">"), b -> turnValuePage(1), AuraMonsterModSounds.UI_CURSOR, 0.38F, DanielButton.Style.PAGER));
        if (!openSoundPlayed) {
            openSoundPlayed = true;
            playUi(AuraMonsterModSounds.UI_OPEN, 0.55F);
        }
        rebuildRows();
    }

    private void rebuildRows() {
        // Old row widgets must be removed first, or they would stay on screen under the new ones.
        for (Row row : visibleRows) {
            if (row.editBox != null) m_169411_(row.editBox);
            if (row.toggleButton != null) m_169411_(row.toggleButton);
        }
        visibleRows.clear();

        List<DanielBalanceEntry> shown = filtered();
        int rows = maxRows();
        // Clamps scroll to 0..size - rows; with 30 entries and 12 rows the largest scroll is 18,
        // and with 5 entries it is 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, shown.size() - rows)));
        int x = left() + MAIN_X_OFFSET;
        int y = top() + 62;
        int w = panelWidth() - MAIN_X_OFFSET - RIGHT_PAD;
        for (int i = 0; i < rows && scroll + i < shown.size(); i++) {
            DanielBalanceEntry entry = shown.get(scroll + i);
            int controlWidth = controlWidth(entry, w);
            int fieldX = x + w - controlWidth - 10;
            // Rows are 25 px apart from top + 62, which places each 18 px control 3 px into the 23
            // px background that drawRows paints from top + 59.
            int rowY = y + i * 25;
            if (isToggle(entry)) {
                Button button = m_142416_(new DanielButton(fieldX, rowY, controlWidth, 18, toggleText(entry), b -> {
                    // A stored value of 0.5 or more counts as on, and the click writes the
                    // opposite as "0" or "1".
                    boolean on = Double.parseDouble(edits.getOrDefault(entry.key(), format(entry.value()))) >= 0.5;
                    edits.put(entry.key(), on ? "0" : "1");
                    dirty.add(entry.key());
                    b.m_93666_(toggleText(entry));
                    // Visibility depends on values in edits, so flipping a toggle can show or hide
                    // other entries and whole categories; both refreshes are needed.
                    refreshCategories();
                    rebuildRows();
                }, AuraMonsterModSounds.UI_SELECT));
                visibleRows.add(new Row(entry, null, button));
            } else {
                EditBox box = new EditBox(f_96547_, fieldX, rowY, controlWidth, 18, net.minecraft.network.chat.Component.m_237113_(entry.label()));
                // The length limits fit long id lists (512), "#RRGGBB" (7) and numbers (16).
                box.m_94199_(entry.text() ? 512 : isColor(entry) ? 7 : 16);
                // Each filter is consulted on typed text, and text it rejects is not accepted into
                // the box.
                box.m_94153_(entry.text() ? DanielBalanceScreen::idListFilter : isColor(entry) ? DanielBalanceScreen::colorFilter : DanielBalanceScreen::numberFilter);
                box.m_94144_(edits.getOrDefault(entry.key(), entry.text() ? entry.textValue() : isColor(entry) ? formatHex(entry.value()) : format(entry.value())));
                // Every keystroke is stored and marked dirty, partial text such as "-" included;
                // isValid flags such text and apply skips what does not parse.
                box.m_94151_(v -> {
                    edits.put(entry.key(), v);
                    dirty.add(entry.key());
                });
                visibleRows.add(new Row(entry, box, null));
                m_142416_(box);
            }
        }
        updatePageButtons();
    }

    @Override
    public void m_86600_() {
        if (savedTicks > 0) savedTicks--;
        if (search != null) search.m_94120_();
        for (Row row : visibleRows) {
            if (row.editBox != null) row.editBox.m_94120_();
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Background, frame, categories and row backgrounds are drawn before super so the widgets
        // paint over them; the search hint comes last so it lies over the empty box.
        m_280273_(g);
        drawFrame(g);
        drawCategories(g, mouseX, mouseY);
        drawRows(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        drawSearchHint(g);
    }

    private void drawFrame(GuiGraphics g) {
        int x = left();
        int y = top();
        int w = panelWidth();
        int h = panelHeight();
        g.m_280509_(0, 0, f_96543_, f_96544_, -1476395008);
        g.m_280509_(x, y, x + w, y + h, PANEL);
        // A 1 px vertical divider, 12 px left of the value pane, from y + 26 down to 36 px above
        // the bottom.
        g.m_280509_(x + MAIN_X_OFFSET - 12, y + 26, x + MAIN_X_OFFSET - 11, y + h - 36, -1338354850);
        drawGradientString(g, "Aura Monster Balancing :)", x + 12, y + 9, -11168862, -7641461);
        if (savedTicks > 0) {
            // "Saved" is drawn at w - 242, to the left of the Apply button at w - 198.
            g.m_280056_(f_96547_, "Saved", x + w - 242, y + h - 22, -8519760, false);
        }
    }

    private void drawSearchHint(GuiGraphics g) {
        // The placeholder appears only while the search text is empty and m_93696_ returns false.
        if (search == null || !search.m_94155_().isEmpty() || search.m_93696_()) return;
        g.m_280056_(f_96547_, "Search settings...", search.m_252754_() + 4, search.m_252907_() + (search.m_93694_() - 8) / 2, -2004907368, false);
    }

    private void drawCategories(GuiGraphics g, int mouseX, int mouseY) {
        int x = left() + CATEGORY_X_OFFSET;
        int y = top() + 54;
        int rows = categoryPageSize();
        int pages = categoryPages();
        // Categories can shrink between frames after a search or toggle, so the page is clamped
        // before use.
        categoryPage = Math.max(0, Math.min(categoryPage, pages - 1));
        // With 18 rows per page, page 1 covers indices 18 up to min(size, 36).
        int first = categoryPage * rows;
        int last = Math.min(categories.size(), first + rows);
        for (int i = first; i < last; i++) {
            String c = categories.get(i);
            int rowY = y + (i - first) * 18;
            boolean active = c.equals(category);
            // The hit box includes the right edge and excludes the bottom; m_6375_ uses the same
            // test, so what lights up is what a click selects.
            boolean hovered = mouseX >= x && mouseX <= x + CATEGORY_WIDTH && mouseY >= rowY && mouseY < rowY + 16;
            int rowBg = active ? -1440398503 : (hovered ? -2144322995 : 807084592);
            g.m_280509_(x, rowY, x + CATEGORY_WIDTH, rowY + 16, rowBg);

            CategoryIcon icon = categoryIcon(c);
            int textX = x + 7;
            int textWidth = CATEGORY_WIDTH - 12;
            if (icon != null) {
                // Draws tile number slot from the 84x14 atlas at 2 px inside the row.
                g.m_280163_(icon.atlas(), x + 2, rowY + 1, icon.slot() * 14, 0.0F, 14, 14, 84, 14);
                // With an icon the text starts at x + 20 and gets 12 px less width; without one it
                // starts at x + 7.
                textX = x + 20;
                textWidth = CATEGORY_WIDTH - 24;
            }
            drawFittedString(g, DanielPresentation.categoryName(c), textX, rowY + 4, active ? TEXT : MUTED, textWidth);
        }
        if (pages > 1) {
            String status = (categoryPage + 1) + " / " + pages;
            g.m_280056_(f_96547_, status, x + CATEGORY_WIDTH / 2 - f_96547_.m_92895_(status) / 2, top() + panelHeight() - 22, MUTED, false);
        }
    }

    private void drawRows(GuiGraphics g) {
        int x = left() + MAIN_X_OFFSET;
        int y = top() + 54;
        int w = panelWidth() - MAIN_X_OFFSET - RIGHT_PAD;
        List<DanielBalanceEntry> shown = filtered();
        boolean compact = compactRows(w);
        // Paints only labels, backgrounds and markers for the current rows; the controls are drawn
        // by super.
        for (int i = 0; i < visibleRows.size(); i++) {
            Row row = visibleRows.get(i);
            DanielBalanceEntry entry = row.entry;
            int rowY = y + 5 + i * 25;
            int bg = i % 2 == 0 ? 1075322927 : 807611194;
            int controlWidth = controlWidth(entry, w);
            int fieldLeft = x + w - controlWidth - 10;
            // The label gets at least 72 px. Outside compact mode it is also capped at w - 190 so
            // it stops before the range text at w - 170; with w = 548 and a 76 px box, 444 is
            // capped to 358.
            int labelWidth = Math.max(72, fieldLeft - x - 18);
            if (!compact) labelWidth = Math.min(labelWidth, x + w - 182 - (x + 8));
            g.m_280509_(x, rowY, x + w, rowY + 23, bg);
            g.m_280056_(f_96547_, clip(DanielPresentation.label(entry), labelWidth), x + 8, rowY + 4, TEXT, false);
            g.m_280056_(f_96547_, clip(entry.key(), labelWidth), x + 8, rowY + 14, MUTED, false);
            if (!compact) {
                g.m_280056_(f_96547_, entry.text() ? "ids" : (format(entry.min()) + " - " + format(entry.max())), x + w - 170, rowY + 8, MUTED, false);
            }
            // The swatch is drawn only for valid text, so parseColor cannot throw here; OR-ing in
            // 0xFF000000 makes it opaque.
            if (isColor(entry) && isValid(entry)) {
                int color = parseColor(edits.getOrDefault(entry.key(), formatHex(entry.value())));
                g.m_280509_(fieldLeft - 17, rowY + 5, fieldLeft - 5, rowY + 17, -16052716);
                g.m_280509_(fieldLeft - 16, rowY + 6, fieldLeft - 6, rowY + 16, 0xFF000000 | color);
            }
            if (!isValid(entry)) {
                g.m_280056_(f_96547_, "!", fieldLeft - 12, rowY + 8, BAD, true);
            }
        }
        int rows = maxRows();
        int pages = valuePages(shown.size(), rows);
        // A 1-based page number for display, with 0 when nothing is shown.
        int page = shown.isEmpty() ? 0 : currentValuePage(shown.size(), rows) + 1;
        // Shows e.g. "13-24 / 30" for scroll 12, 12 rows and 30 entries.
        String status = shown.isEmpty() ? "No settings" : (Math.min(scroll + 1, shown.size()) + "-" + Math.min(scroll + rows, shown.size()) + " / " + shown.size());
        g.m_280056_(f_96547_, status, x, top() + panelHeight() - 22, MUTED, false);
        if (!shown.isEmpty() && pages > 1) {
            int pagerWidth = 104;
            int pagerX = x + (w - pagerWidth) / 2;
            String pager = page + " / " + pages;
            g.m_280137_(f_96547_, pager, pagerX + pagerWidth / 2, top() + panelHeight() - 50, MUTED);
        }
    }

    private void drawGradientString(GuiGraphics g, String text, int x, int y, int from, int to) {
        int width = Math.max(1, f_96547_.m_92895_(text));
        int col = 0;
        for (int i = 0; i < text.length(); i++) {
            String glyph = text.substring(i, i + 1);
            // Each glyph's color comes from its x offset as a share of the total width, capped at
            // 1; the Math.max calls avoid dividing by zero for very narrow text.
            float progress = Math.min(1.0F, (float) col / Math.max(1, width - 1));
            g.m_280056_(f_96547_, glyph, x + col, y, lerpColor(from, to, progress), false);
            col += f_96547_.m_92895_(glyph);
        }
    }

    private static int lerpColor(int from, int to, float progress) {
        // Each of the four 8-bit channels is blended on its own; >>> keeps the alpha byte from
        // sign-extending before the mask.
        int a = Mth.m_269140_(progress, from >>> 24 & 0xFF, to >>> 24 & 0xFF);
        int r = Mth.m_269140_(progress, from >>> 16 & 0xFF, to >>> 16 & 0xFF);
        int g = Mth.m_269140_(progress, from >>> 8 & 0xFF, to >>> 8 & 0xFF);
        int b = Mth.m_269140_(progress, from & 0xFF, to & 0xFF);
        return a << 24 | r << 16 | g << 8 | b;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int x = left() + CATEGORY_X_OFFSET;
        int y = top() + 54;
        int rows = categoryPageSize();
        int first = categoryPage * rows;
        int last = Math.min(categories.size(), first + rows);
        for (int i = first; i < last; i++) {
            int rowY = y + (i - first) * 18;
            if (mouseX >= x && mouseX <= x + CATEGORY_WIDTH && mouseY >= rowY && mouseY < rowY + 16) {
                String next = categories.get(i);
                if (!next.equals(category)) playUi(AuraMonsterModSounds.UI_TAB, 0.48F);
                category = next;
                scroll = 0;
                rebuildRows();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        List<DanielBalanceEntry> shown = filtered();
        // Each wheel step moves 3 rows whatever the delta size; a positive delta scrolls up, so
        // scroll 6 becomes 3.
        int next = scroll - (int) Math.signum(delta) * 3;
        int before = scroll;
        scroll = Math.max(0, Math.min(next, Math.max(0, shown.size() - maxRows())));
        // No sound plays when the clamp keeps scroll unchanged, for example at the top or bottom.
        if (scroll != before) playUi(AuraMonsterModSounds.UI_CURSOR, 0.38F);
        rebuildRows();
        return true;
    }

    @Override
    public void m_7379_() {
        playUi(AuraMonsterModSounds.UI_CLOSE, 0.52F);
        super.m_7379_();
    }

    private void playUi(net.minecraftforge.registries.RegistryObject<SoundEvent> sound, float volume) {
        // Does nothing when f_96541_ or the sound is null.
        if (f_96541_ != null && sound != null) f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(sound.get(), 1.0F, volume));
    }

    private void apply(boolean reset) {
        // A reset in simple mode lists every non-advanced key as removed, while an advanced reset
        // sends empty collections with the final flag set. A plain apply sends parsed dirty values
        // and does not check them against min and max.
        Map<String, Double> values = new LinkedHashMap<>();
        Map<String, String> texts = new LinkedHashMap<>();
        Set<String> removed = new LinkedHashSet<>();
        if (reset) {
            if (!advancedMode) {
                for (DanielBalanceEntry entry : entries) {
                    if (!DanielPresentation.isAdvanced(entry)) removed.add(entry.key());
                }
            }
        }
        else {
            for (DanielBalanceEntry entry : entries) {
                // Because dirty is never cleared, each later Apply resends every earlier change as
                // well.
                if (!dirty.contains(entry.key())) continue;
                String text = edits.get(entry.key());
                if (text == null) continue;
                try {
                    if (entry.text()) {
                        // A blank id list is sent too, while invalid lists are dropped without
                        // notice.
                        if (text.isBlank() || validIdList(text)) texts.put(entry.key(), text);
                    }
                    else if (!text.isBlank()) {
                        // Colors go out as their RGB integer, so "#FF8000" is sent as 16744448.0;
                        // unparseable numbers fall to the empty catch and are skipped.
                        values.put(entry.key(), isColor(entry) ? (double) parseColor(text) : Double.parseDouble(text));
                    }
                }
                catch (NumberFormatException ignored) {
                }
            }
        }
        // The last argument is true only for a reset in advanced mode.
        AuraMonsterMod.PACKET_HANDLER.sendToServer(new DanielBalanceApplyMessage(values, texts, removed, reset && advancedMode));
        savedTicks = 40;
    }

    private List<DanielBalanceEntry> filtered() {
        List<DanielBalanceEntry> out = new ArrayList<>();
        for (DanielBalanceEntry entry : entries) {
            // A null category matches nothing, so the list is empty when no category is selected.
            if (visibleInMode(entry) && entry.category().equals(category) && matchesSearch(entry)) out.add(entry);
        }
        return out;
    }

    private boolean matchesSearch(DanielBalanceEntry entry) {
        // The trimmed, lower-cased query matches the key, the raw label, the presentation label or
        // the category's display name, so a category name brings up all of its entries.
        String query = search == null ? "" : search.m_94155_().trim().toLowerCase(Locale.ROOT);
        return query.isEmpty()
                || entry.key().toLowerCase(Locale.ROOT).contains(query)
                || entry.label().toLowerCase(Locale.ROOT).contains(query)
                || DanielPresentation.label(entry).toLowerCase(Locale.ROOT).contains(query)
                || DanielPresentation.categoryName(entry.category()).toLowerCase(Locale.ROOT).contains(query);
    }

    private void refreshCategories() {
        String previous = category;
        categories.clear();
        // A LinkedHashSet keeps categories in the order they first appear among the entries.
        Set<String> set = new LinkedHashSet<>();
        for (DanielBalanceEntry entry : entries) {
            if (visibleInMode(entry) && matchesSearch(entry)) set.add(entry.category());
        }
        categories.addAll(set);
        // Keeps the previous selection if it still has visible entries, otherwise takes the first
        // category, or null when none is left.
        if (categories.isEmpty()) category = null;
        else if (previous != null && categories.contains(previous)) category = previous;
        else category = categories.get(0);
    }

    private boolean visibleInMode(DanielBalanceEntry entry) {
        // An entry must have its dependency met by the current edits, and advanced entries appear
        // only in advanced mode.
        return DanielPresentation.dependencyVisible(entry, edits) && (advancedMode || !DanielPresentation.isAdvanced(entry));
    }

    private boolean isValid(DanielBalanceEntry entry) {
        String raw = edits.get(entry.key());
        if (raw == null) return false;
        if (entry.text()) return raw.isBlank() || validIdList(raw);
        // Blank, "-" and "." are partial input that parse to nothing useful, so they are rejected
        // before parsing.
        if (raw.isBlank() || raw.equals("-") || raw.equals(".")) return false;
        try {
            if (isColor(entry)) return parseColor(raw) >= entry.min() && parseColor(raw) <= entry.max();
            double value = Double.parseDouble(raw);
            // Toggles must be exactly 0 or 1; other numbers must lie in min..max inclusive.
            if (isToggle(entry)) return value == 0D || value == 1D;
            return value >= entry.min() && value <= entry.max();
        }
        catch (NumberFormatException ignored) {
            return false;
        }
    }

    private int maxRows() {
        // With the largest panel height of 430, (430 - 118) / 25 gives 12 rows; at least one row
        // is always allowed.
        return Math.max(1, (panelHeight() - 118) / 25);
    }

    private int categoryPageSize() {
        // With height 430, 322 / 18 + 1 gives 18 categories per page.
        return Math.max(1, (panelHeight() - 108) / 18 + 1);
    }

    private int categoryPages() {
        // Ceiling division, so 20 categories at 18 per page make 2 pages; an empty list still
        // counts as 1 page.
        return Math.max(1, (categories.size() + categoryPageSize() - 1) / categoryPageSize());
    }

    private void turnCategoryPage(int delta) {
        int pages = categoryPages();
        categoryPage = Math.max(0, Math.min(categoryPage + delta, pages - 1));
        updatePageButtons();
    }

    private void turnValuePage(int delta) {
        List<DanielBalanceEntry> shown = filtered();
        int rows = maxRows();
        int pages = valuePages(shown.size(), rows);
        int page = Mth.m_14045_(currentValuePage(shown.size(), rows) + delta, 0, pages - 1);
        // Moves by whole pages, but the last page's scroll is capped at size - rows; with 30
        // entries and 12 rows, page 2 scrolls to 18, not 24, and overlaps page 1.
        scroll = Math.min(page * rows, valueMaxScroll(shown.size(), rows));
        rebuildRows();
    }

    private void updatePageButtons() {
        // For each pager, f_93624_ is set when more than one page exists and f_93623_ when a move
        // in that direction is possible.
        int categoryPages = categoryPages();
        categoryPage = Mth.m_14045_(categoryPage, 0, categoryPages - 1);
        if (categoryPreviousButton != null) {
            categoryPreviousButton.f_93624_ = categoryPages > 1;
            categoryPreviousButton.f_93623_ = categoryPage > 0;
        }
        if (categoryNextButton != null) {
            categoryNextButton.f_93624_ = categoryPages > 1;
            categoryNextButton.f_93623_ = categoryPage < categoryPages - 1;
        }
        List<DanielBalanceEntry> shown = filtered();
        int rows = maxRows();
        int valuePages = valuePages(shown.size(), rows);
        int valuePage = currentValuePage(shown.size(), rows);
        if (valuePreviousButton != null) {
            valuePreviousButton.f_93624_ = valuePages > 1;
            valuePreviousButton.f_93623_ = valuePage > 0;
        }
        if (valueNextButton != null) {
            valueNextButton.f_93624_ = valuePages > 1;
            valueNextButton.f_93623_ = valuePage < valuePages - 1;
        }
    }

    private static ResourceLocation danielIconAtlas(String file) {
        return new ResourceLocation("aura_monster_ct", "textures/screens/daniel/" + file);
    }

    private static CategoryIcon categoryIcon(String category) {
        // Exact category strings map to an atlas and a slot; any other category gets null and is
        // drawn without an icon.
        return switch (category) {
            case "0 global scaling", "1 summon beako", "1 subaru natsuki", "beako passive", "beako rct", "beako pocket", "acquisition", "forbidden library" -> new CategoryIcon(BASE_ICONS, 0);
            case "2 ip hand", "2 ip support", "2 ip strain", "2 ip finishers", "2 ip block throw" -> new CategoryIcon(BASE_ICONS, 1);
            case "2 ip flow" -> new CategoryIcon(FLOW_ICONS, 1);
            case "2 el minya" -> new CategoryIcon(BEATRICE_ICONS, 1);
            case "2 el minya flow" -> new CategoryIcon(BEATRICE_FLOW_ICONS, 1);
            case "2 ul minya" -> new CategoryIcon(BEATRICE_CHANT_ICONS, 1);
            case "3 guiltywhip" -> new CategoryIcon(BASE_ICONS, 2);
            case "3 guiltywhip recoil" -> new CategoryIcon(FLOW_ICONS, 2);
            case "3 murak", "3 self murak" -> new CategoryIcon(BEATRICE_ICONS, 2);
            case "3 vita", "3 vita shockwave", "3 self vita" -> new CategoryIcon(BEATRICE_FLOW_ICONS, 2);
            case "4 shamak" -> new CategoryIcon(BASE_ICONS, 3);
            case "4 ul shamak" -> new CategoryIcon(BEATRICE_ICONS, 3);
            case "5 cor leonis" -> new CategoryIcon(BASE_ICONS, 4);
            case "5 emm" -> new CategoryIcon(BEATRICE_ICONS, 4);
            case "6 return by death", "6 taboo" -> new CategoryIcon(BASE_ICONS, 5);
            case "6 al shamak", "6 al shamak rabbits" -> new CategoryIcon(BEATRICE_ICONS, 5);
            case "6 ol shamak" -> new CategoryIcon(BEATRICE_FLOW_ICONS, 5);
            default -> null;
        };
    }

    private int currentValuePage(int entries, int rows) {
        if (entries <= 0) return 0;
        int pages = valuePages(entries, rows);
        int maxScroll = valueMaxScroll(entries, rows);
        // Scroll at or past the largest scroll counts as the last page, since that page's scroll
        // need not be a multiple of rows; scroll 18 with 12 rows and 30 entries is page 2, not 1.
        if (scroll >= maxScroll) return pages - 1;
        return Mth.m_14045_(scroll / rows, 0, pages - 1);
    }

    private static int valuePages(int entries, int rows) {
        return Math.max(1, (entries + rows - 1) / rows);
    }

    private static int valueMaxScroll(int entries, int rows) {
        return Math.max(0, entries - rows);
    }

    /**
     * The panel is at most 760 by 430 and keeps a 12 px margin on each side in smaller windows.
     */
    private int panelWidth() { return Math.min(f_96543_ - 24, 760); }
    private int panelHeight() { return Math.min(f_96544_ - 24, 430); }
    private static boolean compactRows(int rowWidth) { return rowWidth < 330; }
    private static int valueBoxWidth(int rowWidth) { return rowWidth < 260 ? 64 : 76; }
    private static int controlWidth(DanielBalanceEntry entry, int rowWidth) {
        if (!entry.text()) return valueBoxWidth(rowWidth);
        // An id-list box aims for half the row (at least 150) and is capped at w - 190, never
        // under 116; w = 548 gives 274 and w = 300 gives 116.
        int availableCenter = Math.max(116, rowWidth - 190);
        int desired = Math.max(150, rowWidth / 2);
        return Math.max(116, Math.min(desired, availableCenter));
    }
    private int left() { return (f_96543_ - panelWidth()) / 2; }
    private int top() { return (f_96544_ - panelHeight()) / 2; }

    private static boolean numberFilter(String value) {
        // An empty box and a lone "-" are allowed as steps toward a number; anything else must
        // parse as a double.
        if (value.isEmpty() || value.equals("-")) return true;
        try { Double.parseDouble(value); return true; }
        catch (NumberFormatException ignored) { return false; }
    }

    private static boolean colorFilter(String value) {
        if (value.isEmpty()) return true;
        // Accepts an optional "#" followed by at most six hex digits, matching the box's
        // 7-character limit.
        String clean = value.startsWith("#") ? value.substring(1) : value;
        if (clean.length() > 6) return false;
        for (int i = 0; i < clean.length(); i++) {
            char c = clean.charAt(i);
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'))) return false;
        }
        return true;
    }

    private static boolean idListFilter(String value) {
        // Allows only characters that can appear in namespaced ids, "=count" suffixes and the
        // separators.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':' || c == '/' || c == ',' || c == ';' || c == '=' || Character.isWhitespace(c))) return false;
        }
        return true;
    }

    private static boolean validIdList(String value) {
        String clean = value == null ? "" : value.trim();
        // Blank text fails here, and callers accept blank on their own.
        if (clean.isEmpty()) return false;
        // Splits on runs of commas, semicolons and whitespace, so "a:b, c:d=2" yields "a:b" and
        // "c:d=2".
        for (String token : clean.split("[,;\\s]+")) {
            if (token.isBlank()) continue;
            String id = token.trim();
            int equals = id.lastIndexOf('=');
            if (equals >= 0) {
                // An "=" must have text on both sides and an integer after it, as in
                // "minecraft:stone=3"; the part before it is checked as the id.
                if (equals == 0 || equals == id.length() - 1) return false;
                try { Integer.parseInt(id.substring(equals + 1).trim()); }
                catch (NumberFormatException ignored) { return false; }
                id = id.substring(0, equals).trim();
            }
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            // Passes only when m_135820_ returns non-null and both m_135827_ and m_135815_ are
            // non-blank.
            if (rl == null || rl.m_135827_().isBlank() || rl.m_135815_().isBlank()) return false;
        }
        return true;
    }

    private static String format(double value) {
        // Values within 0.00001 of a whole number print as integers, so 2.000001 gives "2".
        if (Math.abs(value - Math.rint(value)) < 0.00001D) return Long.toString(Math.round(value));
        // Locale.ROOT keeps "." as the decimal point so Double.parseDouble can read the text back;
        // 0.125 becomes "0.1250" and then "0.125".
        String s = String.format(Locale.ROOT, "%.4f", value);
        while (s.contains(".") && s.endsWith("0")) s = s.substring(0, s.length() - 1);
        if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
        return s;
    }

    private static boolean isToggle(DanielBalanceEntry entry) {
        // A numeric entry with range 0 to 1 and step 1 is shown as an on/off button rather than a
        // text box.
        return !entry.text() && entry.min() == 0D && entry.max() == 1D && entry.step() == 1D;
    }

    private static boolean isColor(DanielBalanceEntry entry) {
        // Color entries are recognized only by a key ending in ".sky_color".
        return !entry.text() && entry.key().endsWith(".sky_color");
    }

    private static String formatHex(double value) {
        // Rounds, clamps to 24-bit RGB and prints six uppercase hex digits, e.g. 255 gives
        // "#0000FF".
        int color = Mth.m_14045_((int) Math.round(value), 0, 0xFFFFFF);
        return String.format(Locale.ROOT, "#%06X", color);
    }

    private static int parseColor(String raw) {
        String clean = raw == null ? "" : raw.trim();
        if (clean.startsWith("#")) clean = clean.substring(1);
        // Empty input throws NumberFormatException, so callers deal with it through the same catch
        // they use for bad hex.
        if (clean.isEmpty()) throw new NumberFormatException();
        return Mth.m_14045_(Integer.parseInt(clean, 16), 0, 0xFFFFFF);
    }

    private net.minecraft.network.chat.Component toggleText(DanielBalanceEntry entry) {
        double value;
        // Non-numeric stored text falls back to the entry's original value.
        try { value = Double.parseDouble(edits.getOrDefault(entry.key(), format(entry.value()))); }
        catch (NumberFormatException ignored) { value = entry.value(); }
        return net.minecraft.network.chat.Component.m_237113_(value >= 0.5D ? "on" : "off");
    }

    private net.minecraft.network.chat.Component modeText() {
        return net.minecraft.network.chat.Component.m_237113_(advancedMode ? "Advanced" : "Simple");
    }

    private static String clip(String text, int pixels) {
        // Drops one character at a time until the text plus "..." fits, keeping at least 3
        // characters.
        if (Minecraft.m_91087_().f_91062_.m_92895_(text) <= pixels) return text;
        String value = text;
        while (value.length() > 3 && Minecraft.m_91087_().f_91062_.m_92895_(value + "...") > pixels) {
            value = value.substring(0, value.length() - 1);
        }
        return value + "...";
    }

    private void drawFittedString(GuiGraphics g, String text, int x, int y, int color, int pixels) {
        int naturalWidth = f_96547_.m_92895_(text);
        if (naturalWidth <= pixels) {
            g.m_280056_(f_96547_, text, x, y, color, false);
            return;
        }
        // The scale is available width over natural width, floored at 0.72, so 100 px of room for
        // 125 px of text gives 0.8, and very long names can still overflow.
        float scale = Math.max(0.72F, (float) pixels / Math.max(1, naturalWidth));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280056_(f_96547_, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    /**
     * The slot picks the 14 px column in the atlas.
     */
    private record CategoryIcon(ResourceLocation atlas, int slot) {
    }

    /**
     * Each row holds exactly one control: an edit box or a toggle button, with the other left
     * null.
     */
    private record Row(DanielBalanceEntry entry, EditBox editBox, Button toggleButton) {
    }
}
