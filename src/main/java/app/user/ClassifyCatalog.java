/*
 * Splits a master catalog JSON array into classify lists per category and an ordered list of
 * category sections. Entries with category 1, 2 or 3 add their classifies to the matching list.
 * Every entry, whatever its category, also becomes a section.
 */
package app.user;

import app.language.LanguageHelper;
import com.pelnoren.audiobook.model.ClassifyInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassifyCatalog {

    public ArrayList firstClassifies = new ArrayList<>();

    public ArrayList getThirdClassifies() {
        return thirdClassifies;
    }

    public ArrayList thirdClassifies = new ArrayList<>();

    public ArrayList secondClassifies = new ArrayList<>();

    public ArrayList getSections() {
        return sections;
    }

    public ArrayList sections = new ArrayList<>();

    public ArrayList getFirstClassifies() {
        return firstClassifies;
    }

    public ArrayList getSecondClassifies() {
        return secondClassifies;
    }

    public ClassifyCatalog(JSONArray masterCataogList) {
        if (masterCataogList == null) {
            return;
        }
        final int size = masterCataogList.length();
        for (int i = 0; i < size; i++) {
            ArrayList<ClassifyInfo> currentClassifies = new ArrayList<>();
            JSONObject json = masterCataogList.optJSONObject(i);
            int serialID = json.optInt("category");
            // The section name passes through LanguageHelper's text conversion before it is
            // stored.
            String name = LanguageHelper.getInstance().convertText(json.optString("name"));
            JSONArray smallCatalogList = json.optJSONArray("classifyList");
            // An entry without classifyList still yields a section, which holds an empty list.
            if (smallCatalogList != null) {


    			fillClassifies(currentClassifies, smallCatalogList);
    			switch (serialID) {
    				case 1: {
    					firstClassifies.addAll(currentClassifies);
    				}
    				break;
    				case 2: {
    					secondClassifies.addAll(currentClassifies);
    				}
    				break;
					case 3: {
						thirdClassifies.addAll(currentClassifies);
					}
					break;
    			}
            }
			CategoryItem catalogItem = new CategoryItem(serialID, currentClassifies, name);
			// Category 2 sections go to the front, so with two such entries the later one ends up
			// first.
			if (serialID == 2) {
				sections.add(0, catalogItem);
			} else {
				sections.add(catalogItem);
			}
		}
	}

    public final void fillClassifies(ArrayList<ClassifyInfo> classifies, JSONArray classifyList) {
        int size = classifyList.length();
        for (int i = 0; i < size; i++) {
            classifies.add(new ClassifyInfo(classifyList.optJSONObject(i)));
        }
    }
}
