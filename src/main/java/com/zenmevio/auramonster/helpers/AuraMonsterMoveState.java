/*
 * Turns an ability slot number (1 to 6) plus mode flags into display text: a move name, a numbered
 * description line, a fixed passive description, and a small integer marker. The beako flag
 * chooses between two movesets, flow and chant choose variants within a slot, and beakoOut changes
 * only slot 1. Descriptions are read one 1-based line at a time, and every lookup with an unknown
 * slot or an out-of-range line returns an empty string rather than throwing. Nothing is stored
 * between calls; each method works only from its arguments.
 */
package com.zenmevio.auramonster.helpers;

public final class AuraMonsterMoveState {

	/**
	 * Prefix strings joined to the start of each description title; every title is followed by
	 * RESET before its text ends.
	 */
	private static final String RESET = "\u00A7r";
	private static final String BASE = "\u00A75";
	private static final String BEAKO = "\u00A7d";
	private static final String FLOW = "\u00A7b";
	private static final String SHIFT = "\u00A77";

	private AuraMonsterMoveState() {
	}

	/**
	 * Slots outside 1 to 6 return an empty string. Where flags compete, chant is checked before
	 * flow and both before the plain name, so name(2, true, true, true, false) gives "Ul Minya"
	 * and name(5, false, true, true, false) gives "Cor Leonis: Chant". In slot 1, chant wins over
	 * beakoOut. In slots 4 and 6, and in slot 3, chant has no effect.
	 */
	public static String name(int slot, boolean beako, boolean flow, boolean chant, boolean beakoOut) {
		return switch (slot) {
		case 1 -> chant ? "I Am Subaru Natsuki" : (beakoOut ? "Switch Moveset" : "Summon Beako");
		case 2 -> beako ? (chant ? "Ul Minya" : flow ? "El Minya: Flow" : "El Minya") : (flow ? "Invisible Providence: Flow" : "Invisible Providence");
		case 3 -> beako ? (flow ? "Vita" : "Murak") : (flow ? "Guiltywhip: Recoil" : "Guiltywhip");
		case 4 -> beako ? "Ul Shamak" : "Shamak";
		case 5 -> beako ? "EMM" : (chant ? "Cor Leonis: Chant" : flow ? "Cor Leonis: Flow" : "Cor Leonis");
		case 6 -> beako ? (flow ? "Ol Shamak" : "Al Shamak") : "Taboo";
		default -> "";
		};
	}

	/**
	 * The 1 to 7 bound matches the longest description arrays, which have seven entries. Shorter
	 * arrays are padded with empty strings by the length check: descriptionLine(4, false, false,
	 * false, 5) reads the four-entry Shamak array and returns "". No chant argument is taken, so
	 * chant variants share their non-chant text.
	 */
	public static String descriptionLine(int slot, boolean beako, boolean flow, boolean beakoOut, int line) {
		if (line < 1 || line > 7)
			return "";
		String[] lines = descriptionLines(slot, beako, flow, beakoOut);
		return line <= lines.length ? lines[line - 1] : "";
	}

	/**
	 * Uses the same 1 to 7 bound as the move descriptions. The passive text has exactly seven
	 * lines, so every in-range index returns text.
	 */
	public static String passiveDescriptionLine(int line) {
		if (line < 1 || line > 7)
			return "";
		String[] lines = lines("\u00A7dAura Monster" + RESET,
			BASE + "Return by Death" + RESET + ": Die, redo, die, redo...",
			"When death takes you, awaken at a moment",
			"you have already lived.",
			"Icons and descriptions change whenever",
			"Flow is active or Beatrice is summoned.",
			"Her hotbar keeps its own cooldowns.");
		return line <= lines.length ? lines[line - 1] : "";
	}

	/**
	 * Slot 1 looks only at beakoOut and ignores beako and flow. An unknown slot gets an empty
	 * array, so any line index then resolves to "".
	 */
	private static String[] descriptionLines(int slot, boolean beako, boolean flow, boolean beakoOut) {
		return switch (slot) {
		case 1 -> abilityOneLines(beakoOut);
		case 2 -> beako ? elMinyaLines(flow) : invisibleProvidenceLines(flow);
		case 3 -> beako ? murakLines(flow) : guiltywhipLines(flow);
		case 4 -> beako ? ulShamakLines() : shamakLines();
		case 5 -> beako ? emmLines() : corLeonisLines(flow);
		case 6 -> beako ? alShamakLines(flow) : tabooLines();
		default -> new String[0];
		};
	}

	/**
	 * The two variants differ in their title and second line, and in what the Shift line does.
	 * They end with the same Chant lines.
	 */
	private static String[] abilityOneLines(boolean beakoOut) {
		return beakoOut ? lines(BEAKO + "Beatrice" + RESET, "Switch between your abilities and hers.",
			"\u00A77Shift" + RESET + ": Dismiss Beatrice.",
			"With her beside you, you can use RCT.",
			"She keeps one more gift locked behind doors...",
			BEAKO + "Chant" + RESET + ": Call your shot, gain brief buffs,",
			"and set Return by Death's checkpoint.")
			: lines(BEAKO + "Summon Beatrice" + RESET, "Call the mighty Beatrice to your side.",
			"Her presence allows you to use RCT.",
			"She keeps one more gift locked behind doors...",
			"\u00A77Shift" + RESET + ": Check Return by Death's cooldown.",
			BEAKO + "Chant" + RESET + ": Call your shot, gain brief buffs,",
			"and set Return by Death's checkpoint.");
	}

	private static String[] invisibleProvidenceLines(boolean flow) {
		return flow ? lines(FLOW + "Invisible Providence: Flow" + RESET,
			"Unseen hands slowly creep out around you.",
			"They drift appart, curling toward one point,",
			"then snap foward, hurling nearby foes away.")
			: lines(BASE + "Invisible Providence" + RESET,
			"Send it to seize whoever stands before you.",
			"Left-click to throw them. Right-click to drag.",
			"If it finds a block, it brings that back instead.",
			"The hand remains unseen by ordinary eyes.",
			"\u00A77Gentle Hand (Shift)" + RESET + ": Lend an ally a hand",
			"without hurting them.");
	}

	private static String[] elMinyaLines(boolean flow) {
		return flow ? lines(FLOW + "El Minya: Flow" + RESET,
			"Hold to keep conjuring crystals at your aim.",
			"They gather and fire one after another,",
			"each following your gaze after a brief delay.")
			: lines(BEAKO + "El Minya" + RESET,
			"Beatrice draws a spell circle above her.",
			"Crystals gather one by one around your aim.",
			"Once the last takes its place, they all fly.",
			"More of them answer as your output rises.",
			"Altering the words brings forth",
			"an even stronger attack.");
	}

	private static String[] guiltywhipLines(boolean flow) {
		return flow ? lines(FLOW + "Guiltywhip: Flow" + RESET,
			"Catch a foe and let the whip pull you to them.",
			"If it misses, the recoil throws you forward.",
			"Keep holding to stay attached.")
			: lines(BASE + "Guiltywhip" + RESET,
			"Catch a foe and drag them back toward you.",
			"Catch a block and let the whip carry you.",
			"Keep holding to hang on.",
			"Use WASD to swing and gather momentum.");
	}

	private static String[] murakLines(boolean flow) {
		return flow ? lines(FLOW + "Vita" + RESET,
			"Turn gravity cruel within the target area.",
			"Victims are driven into the earth, hurting",
			"everything nearby when they finally land.",
			"The farther they fall, the worse it hurts.",
			"\u00A77Shift while airborne" + RESET + ": Bring yourself down.")
			: lines(BEAKO + "Murak" + RESET,
			"Make gravity loosen its hold on an area,",
			"lifting everyone caught there into the air.",
			"A crowd of players weakens the spell,",
			"but Chanting makes itt stronger.",
			"\u00A77Shift" + RESET + ": Place yourself at the spell's center.",
			"Sneaking victims can fight against the lift.");
	}

	private static String[] shamakLines() {
		return lines(BASE + "Shamak" + RESET,
			"Spill darkness that robs foes of their senses.",
			"Inside it, even your presence slips away.",
			"You alone can still see through the cloud.");
	}

	private static String[] ulShamakLines() {
		return lines(BEAKO + "Ul Shamak" + RESET,
			"Close your eyes for just a moment.",
			"A black hole blooms, pulling everything near.",
			"Once formed, it begins tearing them apart.",
			"Keeping it alive steadily drains your CE.");
	}

	private static String[] corLeonisLines(boolean flow) {
		return flow ? lines(FLOW + "Cor Leonis: Flow" + RESET,
			"Take damage meant for your marked ally.",
			"The wounds become yours and can kill you.",
			"If either of you dies, the mark is broken.",
			"\u00A77Shift" + RESET + ": Break the current mark.")
			: lines(BASE + "Cor Leonis" + RESET,
			"Shift-use an ally twice to bind your lives.",
			"Use again: They take damage meant for you.",
			"Flow: You take damage meant for them.",
			"You know their health and whereabouts.",
			BEAKO + "Chant" + RESET + ": Share your current status effects.",
			"\u00A77Shift" + RESET + ": Break the mark.");
	}

	private static String[] emmLines() {
		return lines(BEAKO + "EMM" + RESET,
			"Beatrice holds tight as the two of you hide",
			"within an absolute defensive spell.",
			"Neither of you can move, but you have",
			"each other.",
			"Incoming damage vanishes in exchange for CE.");
	}

	private static String[] tabooLines() {
		return lines(BASE + "Taboo" + RESET,
			"You said what must never be spoken.",
			"Now time stands still, and someone's heart",
			"is about to break.",
			"Pray it is not yours.");
	}

	private static String[] alShamakLines(boolean flow) {
		return flow ? lines(FLOW + "Ol Shamak" + RESET,
			"Fold a black prison shut around your target.",
			"Very little can break its walls from within.",
			"From outside, only its caster (RMB) or",
			"certain cursed tools can shatter it early.")
			: lines(BEAKO + "Al Shamak" + RESET,
			"Cast your foes into the Great Rabbit's realm.",
			"Endless rabbits hunt everyone trapped within.",
			"Each rabbit slain makes the prison harder",
			"for you to sustain.",
			"Cast again to close the domain.");
	}

	/**
	 * Varargs helper that returns the array built at the call site. Each call therefore yields a
	 * new array, so callers never share one.
	 */
	private static String[] lines(String... lines) {
		return lines;
	}

	/**
	 * Returns a value from 0 to 3 for each slot. In the beako branch flow is ignored: slots 2 and
	 * 3 give 3, slot 6 gives 2, and slot 1 gives 1. Outside that branch, only slot 2 depends on
	 * flow (2 with flow, otherwise 0), slot 5 gives 3, and slot 3 gives 2. Any slot not listed,
	 * including 4, falls to 0 in both branches.
	 */
	public static int marker(int slot, boolean beako, boolean flow) {
		if (beako) {
			return switch (slot) {
			case 5 -> 0;
			case 1 -> 1;
			case 6 -> 2;
			case 2, 3 -> 3;
			default -> 0;
			};
		}
		return switch (slot) {
		case 5 -> 3;
		case 1 -> 1;
		case 3 -> 2;
		case 2 -> flow ? 2 : 0;
		case 6 -> 0;
		default -> 0;
		};
	}
}
