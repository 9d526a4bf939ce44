/*
 * Holds the keyboard's release notes as one static list that is built once, when the class loads.
 * Each entry pairs a version string and a date string with one or more plain-English notes. The
 * first entry is the newest version. The class is abstract and has no members besides this field,
 * so it serves only as a holder for the list and is never used as an object.
 */
package app.keyboard;

import java.util.List;
import util.collections.ArrayUtils;
import kotlin.collections.CollectionsKt;

/**
 * The history of what has changed version by version, newest first.
 */
public abstract class ChangeLog
{
	/**
	 * Each TitledList is built from a version, a date and a list of notes, and the list keeps them
	 * in the order written, from 1.30.1 down to 1.0.0. A new release goes at the front so that the
	 * newest-first order holds. An entry with one note uses Kotlin's listOf, and an entry with
	 * several notes uses asList2 over a String array. Each note is one string, joined from
	 * literals with +, and reads as one paragraph. Two entries can share the same date, so only
	 * the version tells them apart. The field is final, which fixes the reference, not the
	 * entries.
	 */
	public static final List<TitledList> history = ArrayUtils.asList2(new TitledList[] {
	new TitledList("1.30.1", "Dec 1, 2026",
		CollectionsKt.listOf("Key pop-ups show in password and PIN fields too. The letters "
			+ "there are hidden, so the pop-up is the only way to see which "
			+ "key you hit. If the phone's own Show passwords setting is "
			+ "off, the pop-ups stay away there as before.")),
	new TitledList("1.30.0", "Oct 28, 2026",
		ArrayUtils.asList2(new String[] {"Autocorrect uses your taps too. When your taps on a key lean "
			+ "toward its neighbor (an o that keeps landing near i), "
			+ "typing that neighbor's letter by mistake is read as the "
			+ "slip it likely was, so \"frim\" becomes \"from\". It adds "
			+ "to the slips autocorrect has learned from you, within a "
			+ "limit, and only while Adapt keys to my taps is on.",

			"Portrait and landscape are learned apart: the keyboard "
				+ "notes how the phone is held with each tap, and the "
				+ "keys adapt to each way on its own. While one way has "
				+ "few taps, it borrows the other's habits. Taps from "
				+ "before this update count as portrait.",

			"The heat map can show portrait or landscape on their own, "
				+ "once there are taps held sideways. It shows both "
				+ "together until you pick one."})),
	new TitledList("1.29.0", "Oct 28, 2026",
		ArrayUtils.asList2(new String[] {"The keys adapt to where you actually tap. If the spot where "
			+ "your taps on a key land most is a little off its middle (up "
			+ "and to the left, say), the area that counts as that key "
			+ "moves toward it, so a tap meant for o that lands on the "
			+ "edge of i comes out as o. The keys are still drawn where "
			+ "they always were; only the invisible line between two "
			+ "neighbors moves, by a quarter of a key at most.",

			"It is careful: a key needs at least 20 taps before it moves, "
				+ "keys in a row lean toward the habit of their whole row, "
				+ "and it looks at the last 30 days. The taps your heat map "
				+ "already has count, so the keys adjust the first time the "
				+ "keyboard opens after the update. Space, shift, delete, "
				+ "Enter and the other wide keys never move.",

			"When autocorrect fixes a wrong letter, or you fix it by "
				+ "tapping the word you meant, the tap behind it is counted "
				+ "for the key you meant. That is how it learns the o you "
				+ "keep landing on i.",

			"Personal data > Tap heat map > Adapt keys to my taps turns it "
				+ "on or off (it is on). Show hit areas draws the lines and "
				+ "where your taps center over the heat map. Clearing the "
				+ "heat map puts every key back."})),
	new TitledList("1.28.1", "Oct 23, 2026",
		CollectionsKt.listOf("Fixed: on some phones the bottom row of keys (space bar and "
			+ "Enter) could end up hidden behind the navigation buttons.")),
	new TitledList("1.28.0", "Oct 17, 2026",
		ArrayUtils.asList2(new String[] {"Autocorrect learns from you. When it doesn't know what you "
				+ "typed, fix the word by hand: tap the one you meant above "
				+ "the keys, or erase it and type it again. From then on it "
				+ "makes that fix by itself, even for typos it could never "
				+ "work out alone (\"probly\" to \"probably\"). One backspace "
				+ "right after the fix takes it back and forgets it.",

			"It also learns the slips your fingers tend to make. Every "
				+ "correction you keep teaches it which keys you hit for "
				+ "which (o for i, say), and from then on it reads those "
				+ "typos as the word you meant more often: someone who keeps "
				+ "typing \"fone\" gets \"fine\", not \"one\". A correction "
				+ "you take back teaches nothing.",

			"Personal data > Corrections lists the fixes it learned from "
				+ "you, and removes any you don't want. They go with the "
				+ "rest in an exported file, fade if you stop making them, "
				+ "and Forget what was learned erases them."})),
	new TitledList("1.27.0", "Oct 16, 2026",
		CollectionsKt.listOf("An emoji turns up before a word is finished: type \"bunn\" and "
				+ "the 🐰 of \"bunny\" is offered beside the guesses. It comes "
				+ "from the first guess on the strip that has one, so a few "
				+ "letters are enough. Letters that already make a word of "
				+ "their own (\"bun\") still get only that word's emoji.")),
	new TitledList("1.26.0", "Oct 15, 2026",
		CollectionsKt.listOf("Where Enter is a Send key, as in a messaging app, hold it to "
				+ "start a new line instead of sending. A small return arrow "
				+ "in its corner shows when a hold does this. Screen readers "
				+ "get it as the key's double tap and hold.")),
	new TitledList("1.25.0", "Oct 15, 2026",
		ArrayUtils.asList2(new String[] {"A browser's address bar now gets word suggestions, since what goes "
				+ "into it is mostly a search. Gliding works there too. "
				+ "Nothing is corrected unseen, no emoji are offered, and "
				+ "nothing typed there is learned.",

			".com, .net and .org are offered only once what you type looks "
				+ "like an address: after a period (\"www.reddit\", "
				+ "\"reddit.\") or after \"https://\". A lone word gets words.",

			"An ending tapped onto an address gets no space after it."})),
	new TitledList("1.24.0", "Oct 13, 2026",
		ArrayUtils.asList2(new String[] {"Far more words get an emoji: about 4,700 English words, up from "
				+ "about 550. Type \"usa\" and the US flag is offered, and the "
				+ "same goes for other countries by name, short name or people "
				+ "(\"france\", \"uk\", \"mexican\"). \"US\" and \"UK\" typed in "
				+ "capitals count too; \"us\" does not.",

			"Endings count: \"dogs\" offers the dog, \"laughing\" and "
				+ "\"loved\" theirs.",

			"After a word and a space, its emoji stays on the right beside "
				+ "the guesses at the next word. Tap it and it goes in after "
				+ "the word, so \"pizza \" becomes \"pizza 🍕\". Two and three "
				+ "words count there: \"ice cream\", \"thumbs up\", \"united "
				+ "states\". A new switch, Emoji after a word, turns this off.",

			"Hold the emoji above the keys to see the others that word has "
				+ "(love: \u2764\ufe0f 😍 🥰) and tap one. Where a few say the word "
				+ "equally well, the one you used last is offered first.",

			"Very common words (\"the\", \"back\", \"top\") get no emoji, "
				+ "so the strip keeps their word suggestions.",

			"Spanish gets emoji too (\"perro\", \"gracias\", \"corazón\", "
				+ "\"eeuu\").",

			"The emoji panel's search finds emoji by the same words: "
				+ "\"usa\", \"happy\", \"ice cream\".",

			"\"usa\", \"uk\" and \"uae\" are no longer corrected to "
				+ "\"us\" and \"up\"; they become USA, UK and UAE."})),
	new TitledList("1.23.0", "Oct 13, 2026",
		ArrayUtils.asList2(new String[] {"Extra keys: a new switch on the Layout and feel page adds a row "
				+ "with Esc, Tab, Ctrl, Alt, the four arrows and Fn above the "
				+ "keys, for terminals, remote desktops and code editors. "
				+ "They go out as real key presses. It is off until you turn "
				+ "it on.",

			"Ctrl and Alt work like shift: one tap is for the next key "
				+ "(Ctrl then C is Ctrl+C), two taps lock it, another tap "
				+ "lets go. Or hold one with a finger and press keys with "
				+ "another. Shift joins in when you have tapped it: Shift then "
				+ "Tab, or caps lock and the arrows to select.",

			"Fn turns that row into Home, End, PgUp, PgDn, Ins, Del, F11 "
				+ "and F12, and the top row of keys into F1 to F10. Arrows "
				+ "and Del repeat while held.",

			"Any character by its number, as with Alt codes on Windows. Tap "
				+ "Alt twice: the row becomes digits, and the character they "
				+ "stand for shows above the keys with its name. Tap Alt "
				+ "again, or the character, to put it in. 1 to 255 are the "
				+ "old PC characters (3 is ♥, 130 is é), a zero in front "
				+ "gives the Windows ones (0169 is ©), and anything above "
				+ "255 is the Unicode number (8364 is €, 128512 is 😀).",

			"Tap Hex beside it to type a code point instead (20AC is €), "
				+ "or type the code into your text, lock Alt, and tap the "
				+ "character offered to swap it in. Holding Alt while typing "
				+ "the number on the number row works too, as on a PC."})),
	new TitledList("1.22.0", "Oct 10, 2026",
		ArrayUtils.asList2(new String[] {"Deleted too much? After deleting by the word (a held "
				+ "backspace, a slide off it) or deleting a selection, what "
				+ "went shows above the keys beside a turning-back arrow. "
				+ "Tap it and it is back. The offer waits until you type "
				+ "something else, and is never made in a password field.",

			"Undo and Redo lead the clipboard panel, ahead of Select all, "
				+ "Copy, Cut and Paste. They work wherever the app itself "
				+ "can undo.",

			"Hold a word above the keys to make the keyboard forget it, "
				+ "if it is one it learned from you: a misspelling it "
				+ "picked up, a word you taught it by mistake. An email "
				+ "address or phone number it remembered goes the same way. "
				+ "Words from the built-in list are not affected.",

			"Web address fields offer .com, .net and .org above the keys, "
				+ "and email fields offer gmail.com and the other big mail "
				+ "services after the @. \"Address endings\" on the Typing "
				+ "page turns that off.",

			"A message on the strip, like the ones voice typing shows, "
				+ "steps aside as soon as you type."})),
	new TitledList("1.21.1", "Oct 10, 2026",
		ArrayUtils.asList2(new String[] {"Backspace with text selected deletes the selection and nothing "
				+ "else. Right after an autocorrection, a glided word or a "
				+ "tapped suggestion it used to change the word in front of "
				+ "the selection as well.",

			"Backspace takes back an autocorrection or a glided word only "
				+ "where it was typed. Moving the cursor to another place "
				+ "that reads the same (after another \"the\") and pressing "
				+ "backspace no longer turns that one back into the typo.",

			"A space or a mark typed inside a word no longer autocorrects "
				+ "the half before it: a period put into \"jkestrelexample\" used "
				+ "to make it \"Kestrel.example\". A shortcut is not written out "
				+ "there either.",

			"A PIN field (a password made of digits) is treated as the "
				+ "password it is: no enlarged digit pops up over the key, "
				+ "its taps stay out of the heat map, and what is copied "
				+ "there is not kept.",

			"In apps that restart the keyboard at every change, the "
				+ "symbols stay up after a symbol and the emoji stay open "
				+ "after an emoji, instead of dropping back to the letters "
				+ "each time.",

			"A period, comma, ? ! : or ; typed after the cursor was moved "
				+ "somewhere else no longer pulls the spaces before it "
				+ "across the mark.",

			"On narrow screens the characters of a held key close up to "
				+ "fit, so the last one is no longer cut off."})),
	new TitledList("1.21.0", "Oct 9, 2026",
		ArrayUtils.asList2(new String[] {"The long s (ſ) of old English printing is the first character a "
				+ "held S offers, ahead of ß. It has no capital, so it stays "
				+ "ſ with shift on. With \"Holding a letter gives\" set to "
				+ "symbols first, it comes right after the #.",

			"The logo on the space bar can be resized and moved: Logo size, "
				+ "Logo left or right and Logo up or down, under Keys on the "
				+ "Appearance page. However big or far, it stays inside the "
				+ "space bar, and the value beside each slider puts it back."})),
	new TitledList("1.20.0", "Oct 9, 2026",
		ArrayUtils.asList2(new String[] {"The settings are rebuilt. A short home page leads to a page for "
				+ "each kind of setting: Languages, Typing, Appearance, "
				+ "Layout and feel, Clipboard and voice, Personal data, Tips, "
				+ "Privacy and About.",

			"Search: the magnifier on the home page finds any setting by "
				+ "its name or by what it does, and takes you to it.",

			"A live preview of your keyboard sits at the top of Appearance "
				+ "and of Layout and feel, so a change shows as you make it.",

			"Themes are swatches to tap and saved looks are pictures, right "
				+ "on the Appearance page. The color picker has ready-made "
				+ "colors.",

			"Choices like keyboard height and corner hints are made on the "
				+ "page, with no dialog. Sliders mark their default and snap "
				+ "to it, and the value beside a slider is a button back to "
				+ "the default.",

			"A setting that needs another one is grayed out and says "
				+ "which: glide typing, emoji suggestions, autocorrect and "
				+ "double-space period all need Suggestions.",

			"The keyboard button at the top of every page opens a box to "
				+ "try the keyboard in, without leaving the page.",

			"Setting up shows as two steps only until it is done. Updates "
				+ "show in a card, with their progress and any error, on "
				+ "the home page and under About.",

			"Words, Emails and numbers, Shortcuts and the Tap heat map each "
				+ "have a page of their own. Erasing things is set apart, in "
				+ "red.",

			"Tips and Privacy are grouped under headings, and the change "
				+ "history shows the newest three versions first."})),
	new TitledList("1.19.2", "Oct 9, 2026",
		ArrayUtils.asList2(new String[] {"Tapping a suggestion in front of spaces moves the cursor past "
				+ "them, to where the next word starts. Fixing \"hel\" in "
				+ "\"hel world\" leaves you after the space, ready to go on, "
				+ "however many spaces there are. It stops at the end of the "
				+ "line.",

			"No space was added, so backspace right after is an ordinary "
				+ "backspace. A period, comma, ? ! : or ; typed right after "
				+ "still goes against the word."})),
	new TitledList("1.19.1", "Oct 9, 2026",
		CollectionsKt.listOf("The animated logo on the space bar no longer has a white box "
				+ "behind its key caps: the key shows through around them, as "
				+ "it does with the still logo.")),
	new TitledList("1.19.0", "Oct 9, 2026",
		ArrayUtils.asList2(new String[] {"A hand-drawn font for the keys: \"Font on the keys\" under Keys "
				+ "offers Inkwell Marker, the marker alphabet from Inkwell, for the "
				+ "letters, digits and symbols on the keys and in their "
				+ "pop-ups. The suggestions keep the phone's font.",

			"Inkwell Marker has small letters and capitals, so the keys "
				+ "follow shift as they do in the phone's font."})),
	new TitledList("1.18.0", "Oct 9, 2026",
		ArrayUtils.asList2(new String[] {"The logo on the space bar can move: \"Logo on the space bar\" "
				+ "under Keys is now a choice of None, Still or Animated. "
				+ "Animated plays the download page's clip, the glow under "
				+ "the key caps and the blue running through \"board\". It "
				+ "holds still when the phone has animations turned off.",

			"Tapping a suggestion no longer adds a space when there is "
				+ "already one right after the cursor, so changing a word in "
				+ "the middle of a sentence does not leave two."})),
	new TitledList("1.17.0", "Oct 9, 2026",
		CollectionsKt.listOf("The space bar wears the Keyboard logo from the download page. "
				+ "\"Logo on the space bar\" under Keys turns it off.")),
	new TitledList("1.16.0", "Oct 9, 2026",
		ArrayUtils.asList2(new String[] {"Saved themes: under Keys > Theme, \"Save the look you have now\" "
				+ "keeps a color or picture theme with its position, key "
				+ "opacity and tint. Each saved theme shows as a small "
				+ "picture of your keyboard wearing it; tap one to use it, "
				+ "or delete it.",

			"The microphone is at the right end of the row of tools."})),
	new TitledList("1.15.1", "Oct 9, 2026",
		CollectionsKt.listOf("Theme and Background are one setting now. Theme offers Follow "
				+ "system, Light, Dark, a color, or a picture: with a color "
				+ "or a picture the light-or-dark choice never did anything, "
				+ "since the keys are picked to suit it.")),
	new TitledList("1.15.0", "Oct 9, 2026",
		ArrayUtils.asList2(new String[] {"Pin a copied thing: in the clipboard panel each one has a pin. "
				+ "Tap it and that copy is kept for good, at the top of the "
				+ "list, through restarts; tap the pin again to let it go.",

			"What you just copied is offered above the keys with a "
				+ "clipboard beside it. Tap it to paste. It goes away once "
				+ "you paste it, start typing, or after two minutes.",

			"Pinned copies are stored only in the keyboard's private storage "
				+ "on this phone and are left out of backups and exports. "
				+ "Everything else copied is still held in memory only."})),
	new TitledList("1.14.0", "Oct 9, 2026",
		ArrayUtils.asList2(new String[] {"An arrow in a circle is always at the far left of the "
				+ "suggestions. Tap it to open a row above them with the "
				+ "settings, the clipboard and the microphone; tap it again "
				+ "to close the row. It stays the way you left it.",

			"Those three buttons live in that row now, so the suggestions "
				+ "have the whole width and the buttons no longer come and "
				+ "go as you type."})),
	new TitledList("1.13.0", "Oct 9, 2026",
		ArrayUtils.asList2(new String[] {"Background picture: after choosing one, drag it and pinch it "
				+ "to pick the part that shows behind the keys, over a "
				+ "preview of your own keyboard. \"Move and zoom the "
				+ "picture\" under Keys opens it again.",

			"The key opacity slider is there too, so the keys can be "
				+ "faded while you look at the picture behind them.",

			"\"Holding a letter types\" (Keys): alternate characters, as "
				+ "before, or symbols. With symbols, a held letter gives "
				+ "the symbol in the same place on the ?123 keys (@ on a, "
				+ "# on s, ? on m) and its accents follow."})),
	new TitledList("1.12.0", "Oct 8, 2026",
		ArrayUtils.asList2(new String[] {"Tap heat map (Personal data): a picture of the keyboard "
				+ "showing where your fingers land on the keys, for today, "
				+ "the last 7 or 30 days, or all time, with a slider to "
				+ "look at a single day.",

			"It counts only where on a key each tap came down, by day: "
				+ "never what was typed or in what order, and nothing in "
				+ "password or incognito fields or with \"Learn from my "
				+ "typing\" off. It stays on the phone and is not part of "
				+ "an export.",

			"\"Record taps\" in the heat map turns the counting off, "
				+ "\"Clear heat map\" erases it, and \"Forget everything\" "
				+ "erases it with the rest."})),
	new TitledList("1.11.3", "Oct 8, 2026",
		ArrayUtils.asList2(new String[] {"\"it's\" and \"its\" are told apart, and so are we'll and "
				+ "well, we're and were, I'd and id: each has its own "
				+ "next-word guesses, and its own place in the "
				+ "suggestions.",

			"Contractions take their place among the next-word guesses: "
				+ "\"it's\" after \"think\", \"don't\" after \"I\".",

			"The guesses after a contraction come from real sentences "
				+ "now: \"I'd\" is followed by like, rather, never; "
				+ "\"let's\" by go, get, not."})),
	new TitledList("1.11.2", "Oct 8, 2026",
		CollectionsKt.listOf("Next-word guesses after a contraction: \"it's\" is followed "
				+ "by a, not, the; \"we'll\" by be, have, not. Most "
				+ "contractions had none before.")),
	new TitledList("1.11.1", "Oct 8, 2026",
		ArrayUtils.asList2(new String[] {"Contractions ending in 's: \"thats\" becomes \"that's\", and "
				+ "likewise what's, there's, here's, where's, who's, "
				+ "how's, he's and she's.",

			"\"its\" and \"lets\" are left as typed, with \"it's\" and "
				+ "\"let's\" offered beside them.",

			"More of the rarer ones are known too: would've, could've, "
				+ "should've, they'd, that'll, ain't."})),
	new TitledList("1.11.0", "Oct 8, 2026",
		ArrayUtils.asList2(new String[] {"A new sentence starts with a capital in every ordinary text "
				+ "field, not only where the app asks for it.",

			"Hold the space bar and move your finger to steer the "
				+ "cursor: sideways by the letter, up and down by the "
				+ "line. It no longer opens the list of keyboards; the "
				+ "phone's own keyboard button does that.",

			"Holding backspace taps for every letter it deletes, like "
				+ "the first."})),
	new TitledList("1.10.0", "Oct 8, 2026",
		CollectionsKt.listOf("Tap shift with the cursor on a word and the word is offered "
				+ "above the keys capitalized; double-tap for ALL CAPITALS, "
				+ "tap again for all small letters. Tap the offer to change "
				+ "the word where it stands.")),
	new TitledList("1.9.0", "Oct 7, 2026",
		ArrayUtils.asList2(new String[] {"Personal data: a new section in the settings for everything "
				+ "the keyboard keeps about how you write. It all stays on "
				+ "this phone; there is no account.",

			"The words you use most move up in the suggestions, the "
				+ "words you type together are guessed first, and old "
				+ "habits fade.",

			"A new word you type and keep three times is added to your "
				+ "words by itself.",

			"Email addresses and phone numbers typed into email and "
				+ "phone fields are remembered and offered there; your "
				+ "address also in ordinary text after its first three "
				+ "letters.",

			"Shortcuts: type a few characters and a space to write "
				+ "something longer, like @@ for your email.",

			"Words now shows how often you use each word, most used "
				+ "first; Emails and numbers and Shortcuts have lists of "
				+ "their own.",

			"Learn from my typing can be turned off, and Forget "
				+ "everything erases what was picked up.",

			"Export saves it all to one file encrypted with your "
				+ "passphrase; Import adds such a file on another phone."})),
	new TitledList("1.8.5", "Oct 7, 2026",
		ArrayUtils.asList2(new String[] {"A colon or semicolon typed after a word and a space closes "
			+ "up to the word too.",

			"\"Emoji predictions\" setting, to turn off the emoji offered "
				+ "above the keys for a word."})),
	new TitledList("1.8.4", "Oct 7, 2026",
		CollectionsKt.listOf("Change history: this list, in the settings.")),
	new TitledList("1.8.3", "Oct 7, 2026",
		CollectionsKt.listOf("A period, comma, ? or ! typed after a word and a space closes "
			+ "up to the word. Backspace right after puts the space back.")),
	new TitledList("1.8.2", "Oct 7, 2026",
		CollectionsKt.listOf("Backspace after tapping a word above the keys removes only the "
			+ "space after it, not the word.")),
	new TitledList("1.8.1", "Oct 7, 2026",
		CollectionsKt.listOf("Over a background picture: sliders for key opacity and tint "
			+ "strength, and a tint color of your choice.")),
	new TitledList("1.8.0", "Oct 7, 2026",
		ArrayUtils.asList2(new String[] {"Background: the theme's own color, any color you pick, or a "
			+ "picture of your own.",
			"Light or dark keys are chosen to suit the background."})),
	new TitledList("1.7.0", "Oct 7, 2026",
		ArrayUtils.asList2(new String[] {"Spanish, with its own word list, next-word guesses, and "
				+ "glide typing.",
			"Languages setting, and a globe key to switch when more "
				+ "than one is on.",
			"A ñ key, and ¿ and ¡ on the period key.",
			"Typing without accents finds the accented word: "
				+ "\"manana\" becomes \"mañana\"."})),
	new TitledList("1.6.0", "Oct 7, 2026",
		ArrayUtils.asList2(new String[] {"\"Fix number slips\" setting: space turns a sure slip like "
				+ "\"d9nt\" into \"don't\".",
			"A slipped digit may also be read as the letter beside the "
				+ "one below it.",
			"Backspace right after tapping a word put back what the tap "
				+ "replaced (changed in 1.8.2).",
			"Settings apply to the open keyboard the moment they change.",
			"Hold delay is a slider, 100 to 800 ms, with a key to try it "
				+ "on."})),
	new TitledList("1.5.1", "Oct 7, 2026",
		CollectionsKt.listOf("Settings sections fold away with a tap on their heading.")),
	new TitledList("1.5.0", "Oct 7, 2026",
		ArrayUtils.asList2(new String[] {"\"Hold characters on keys\" setting: none, numbers only, or "
				+ "all keys.",
			"\"Hold delay\" setting."})),
	new TitledList("1.4.1", "Oct 7, 2026",
		CollectionsKt.listOf("With the number row on, a digit typed inside a word is read as "
				+ "the letter below it for suggestions: \"d9nt\" offers "
				+ "\"don't\".")),
	new TitledList("1.4.0", "Oct 7, 2026",
		ArrayUtils.asList2(new String[] {"Glide typing: slide from letter to letter to write a word.",
			"Guesses at the next word, and corrections that look at "
				+ "the word before.",
			"Personal dictionary: see, add, and remove the words you "
				+ "taught.",
			"Emoji: skin tones, search by name, and an emoji offered "
				+ "for a word.",
			"Clipboard: select all, copy, cut, paste, and recent copies.",
			"Hold backspace to delete by the word, or slide left from it "
				+ "to select words.",
			"Slide along the space bar to move the cursor.",
			"Works with TalkBack.",
			"Learned words are left out of Android's backups."})),
	new TitledList("1.3.0", "Oct 7, 2026",
		CollectionsKt.listOf("Voice typing, through the phone's speech service.")),
	new TitledList("1.2.0", "Oct 6, 2026",
		CollectionsKt.listOf("A settings gear above the keys when there are no words to show.")),
	new TitledList("1.1.0", "Oct 6, 2026",
		CollectionsKt.listOf("The app checks for a newer version and installs it when you say so.")),
	new TitledList("1.0.0", "Oct 6, 2026",
		CollectionsKt.listOf("First version: letters, symbols, and number pads; suggestions "
			+ "and autocorrect; hold for accents; emoji; light and dark "
			+ "themes."))});
}
