/*
 * Records, for each state key, a list of database attributes and a step counter, with the item's
 * id as the default key. Each entry is a DateRange made by ensureState on first use, pairing an
 * ArrayList with a one-element int array that serves as the counter. advanceStep and
 * getCurrentStep use only the itemId entry.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.almworks.util.Collections15;

public class UploadStepTracker {
	private final long itemId;
	private final LongMap stepState = LongMap.create();

	public UploadStepTracker(long itemId) {
		this.itemId = itemId;
	}

	public long getItemId() {
		return itemId;
	}

	public long[] getStateKeys() {
		return stepState.keys();
	}

	public Collection getAttributes(long state) {
		DateRange ranges = (DateRange) stepState.get(state);
		return ranges != null ? Collections.unmodifiableCollection((Collection) ranges.getValues()) : Collections15.emptyCollection();
	}

	public int getStepCount(long state) {
		DateRange ranges = (DateRange) stepState.get(state);
		return ranges != null ? ((int[]) ranges.getCounter())[0] : 0;
	}

	/**
	 * An attribute already present is skipped, so each one appears once per state, in the order it
	 * was first added.
	 */
	public void addAttributeAt(long state, DBAttribute attr) {
		List attrs = (List) ensureState(state).getValues();
		if (!attrs.contains(attr)) {
			attrs.add(attr);
		}
	}

	/**
	 * Expects stepNumber to equal the stored counter, but a mismatch is only logged. The counter
	 * is set to stepNumber + 1 either way, so a counter of 2 followed by advanceStep(2) gives 3.
	 */
	public void advanceStep(int stepNumber) {
		DateRange ranges = ensureState(itemId);
		int lastStep = ((int[]) ranges.getCounter())[0];
		DebugLog.check(lastStep == stepNumber, new Object[]{"Wrong uploaded steps", Integer.valueOf(lastStep), Integer.valueOf(stepNumber)});
		((int[]) ranges.getCounter())[0] = stepNumber + 1;
	}

	public int getCurrentStep() {
		DateRange ranges = (DateRange) stepState.get(itemId);
		return ranges != null ? ((int[]) ranges.getCounter())[0] : 0;
	}

	private DateRange ensureState(long state) {
		DateRange ranges = (DateRange) stepState.get(state);
		if (ranges == null) {
			ranges = DateRange.of(Collections15.arrayList(), new int[]{0});
			stepState.put(state, ranges);
		}
		return ranges;
	}

	public void addAttribute(DBAttribute attr) {
		addAttributeAt(itemId, attr);
	}
}
