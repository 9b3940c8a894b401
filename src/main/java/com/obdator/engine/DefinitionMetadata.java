package com.obdator.engine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What matched: the definition's name, category and id. Plain fields, so Gson can carry it in
 * monitor events; toJSON/the JSONObject constructor store it in files.
 */
public class DefinitionMetadata {
    private String name;
    private DefinitionCategoryEnum category;
    private int id;

    public DefinitionMetadata(String name, DefinitionCategoryEnum category, int id) {
        this.name = name;
        this.category = category != null ? category : DefinitionCategoryEnum.Unclassified;
        this.id = id;
    }

    public DefinitionMetadata(JSONObject json) throws JSONException {
        this(json.getString("name"), DefinitionCategoryEnum.fromValue(json.optInt("category")), json.optInt("id"));
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("category", category.getCategory());
        json.put("id", id);
        return json;
    }

    public String getName() {
        return name;
    }

    public DefinitionCategoryEnum getCategory() {
        return category != null ? category : DefinitionCategoryEnum.Unclassified;
    }

    public int getId() {
        return id;
    }
}
