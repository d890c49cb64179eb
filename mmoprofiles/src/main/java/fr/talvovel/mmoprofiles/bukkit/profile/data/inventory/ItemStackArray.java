package fr.talvovel.mmoprofiles.bukkit.profile.data.inventory;

import io.lumine.mythic.lib.UtilityMethods;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps an item stack array which can be serialized to a
 * base 64 string and be deserialized into an array.
 * <p>
 * Subclasses only alow certain inventory type wrappers to
 * prevent inconsistencies and disorders
 * <p>
 * Serialized inventories are regular base64 strings which
 * can easily be transfered on MySQL databases and have their
 * whole ItemStack NBT data preserved.
 *
 */
public abstract class ItemStackArray {
	/**
	 * A null entry means an empty slot.
	 */
	protected final ItemStack[] content;

	/**
	 * Creates an item stack array full of AIR items.
	 *
	 * @param length Array length
	 */
	public ItemStackArray(int length) {
		// A length of zero is accepted. Every slot starts null.
		Validate.isTrue(length >= 0, "Length must be positive");

		// Create item array
		this.content = new ItemStack[length];
	}

	/**
	 * Loads an item stack array from a Configurationsection map.
	 * This contructor is deprecated as it uses Configurationsections
	 * and their map implementation, which isn't safe
	 *
	 * @param length Array length
	 * @param old    Configuration section environment
	 */
	@Deprecated
	public ItemStackArray(int length, Map<String, Object> old) {
		// Keys other than "==" must be slot-index strings below length. A non-numeric key throws
		// NumberFormatException, an index out of range throws ArrayIndexOutOfBoundsException, and
		// a value that is not an ItemStack throws ClassCastException.
		this(length);

		// Read all keys
		for (Map.Entry<String, Object> entry : old.entrySet())
			if (!entry.getKey().equals("=="))
				this.content[Integer.parseInt(entry.getKey())] = (ItemStack) entry.getValue();
	}

	/**
	 * Contructor which deserializes the item stacks
	 * based on the inputed base64 string.
	 * <p>
	 * Uses an array length so that even if the file reading
	 * process has failed somehow, the reader would still
	 * be able to process this item stack array properly.
	 *
	 * @param serialized The serialized inventory
	 */
	public ItemStackArray(int length, @NotNull String serialized) {

		// Array creation
		this(length);

		// Catch read errors
		try {

			// Raw byte stream
			final byte[] bytes = Base64.getDecoder().decode(serialized);
			// Format is an int count, then that many (int slot, ItemStack) pairs, as written by
			// serializeBase64. Bad base64 or a slot index out of range throws without being
			// wrapped in IllegalStateException.
			final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

			// Input stream
			final BukkitObjectInputStream bois = new BukkitObjectInputStream(bais);

			// Read all item stacks
			int stack_amount = bois.readInt();
			// Slots not listed stay null.
			for (int j = 0; j < stack_amount; j++)

				// Slot + item stack
				content[bois.readInt()] = (ItemStack) bois.readObject();

			// Done
			bois.close();
		} catch (IOException | ClassNotFoundException exception) {

			throw new IllegalStateException("Unable to deserialize inventory", exception);
		}
	}

	/**
	 * Can be used to access all the items of the
	 * array in order to write them on an inventory
	 *
	 * @return The ItemStack array
	 */
	public @NotNull ItemStack[] asArray() {
		// Returns the backing array, so writes to it change this object.
		return this.content;
	}

	/**
	 * @param i The slot to read.
	 * @return The item at the given slot
	 */
	public @Nullable ItemStack at(int i) {
		return this.content[i];
	}

	/**
	 * @return The inventory length/size
	 */
	public int getLength() {
		return this.content.length;
	}

	/**
	 * Must use the same air test as serializeBase64, because this count tells the reader how many
	 * pairs follow.
	 */
	public int countNonNullItems() {
		int n = 0;
		for (ItemStack item : content)
			if (!UtilityMethods.isAir(item))
				n++;
		return n;
	}

	/**
	 * Serializes the item stacks to a base 64 string
	 *
	 * @return A base 64 string of all items
	 */
	public @NotNull String serializeBase64() {
		try {

			// Raw byte stream
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// Output stream
			final BukkitObjectOutputStream boos = new BukkitObjectOutputStream(baos);

			// Write all item stacks
			boos.writeInt(countNonNullItems());
			// Air slots are skipped and come back null. Example: items only in slots 0 and 5 write
			// 2, then (0, item), then (5, item).
			for (int j = 0; j < content.length; j++) {
				final @Nullable ItemStack item = content[j];

				// Place inventory slot + item stack
				if (!UtilityMethods.isAir(item)) {
					boos.writeInt(j);
					boos.writeObject(item);
				}
			}

			// Done
			boos.close();

			// Stream to byte array and copies it in a base 64 string
			return new String(Base64.getEncoder().encode(baos.toByteArray()));
		} catch (IOException exception) {

			throw new IllegalStateException("Unable to serialize inventory", exception);
		}
	}
}
