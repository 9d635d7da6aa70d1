// Stand-in for the Bixolon JPOS configuration editor, which no registry serves: it keeps the
// printer entries in memory only.
package com.bxl.config.editor;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jpos.config.JposEntry;
import jpos.config.simple.SimpleEntry;

public class BXLConfigLoader {

	private final List<JposEntry> entries = new ArrayList<JposEntry>();

	public BXLConfigLoader(Context context) {
	}

	public void openFile() {
	}

	public void newFile() {
		entries.clear();
	}

	public List<JposEntry> getEntries() {
		return new ArrayList<JposEntry>(entries);
	}

	public void removeEntry(String logicalName) {
		for (JposEntry entry : getEntries()) {
			if (logicalName.equals(entry.getLogicalName())) {
				entries.remove(entry);
			}
		}
	}

	public void addEntry(String logicalName, int deviceCategory, String productName, int deviceBus, String address) {
		SimpleEntry entry = new SimpleEntry(logicalName, null);
		entry.addProperty("deviceCategory", deviceCategory);
		entry.addProperty("productName", productName);
		entry.addProperty("deviceBus", deviceBus);
		entry.addProperty("address", address);
		entries.add(entry);
	}

	public void saveFile() {
	}
}
