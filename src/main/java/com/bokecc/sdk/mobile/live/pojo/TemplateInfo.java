package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Template information
 */
public class TemplateInfo {
    /**
     * Values are kept as the raw strings from the JSON; the view fields are not parsed into
     * positions here.
     */
    private String type;
    private String name;
    private String description;
    private String pdfView;
    private String chatView;
    private String qaView;

    /**
     * Gets the template information from the corresponding JSONObject
     * @param json input parameter, JSONObject object corresponding to the template information
     * @exception JSONException
     */
    public TemplateInfo(JSONObject json) throws JSONException {
        // All six keys are required, and a missing one throws JSONException so no template is
        // built. The description is read from the "desc" key, not from "description".
        this.type = json.getString("type");
        this.name = json.getString("name");
        this.description = json.getString("desc");
        this.pdfView = json.getString("pdfView");
        this.chatView = json.getString("chatView");
        this.qaView = json.getString("qaView");
    }

    /**
     * Gets the type of the template
     * @return the type of the template
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the type of the template
     * @param type the type of the template
     */
    public void setType(String type) {
        // Setters only replace the stored string; nothing is checked or converted.
        this.type = type;
    }

    /**
     * Gets the name of the template
     * @return the name of the template
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the template
     * @param name the name of the template
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets information about the template
     * @return information about the template
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets information about the template
     * @param description information about the template
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the template's document viewing area location
     * @return the document viewing area location of the template
     */
    public String getPdfView() {
        return pdfView;
    }

    /**
     * Sets the location of the template document view
     * @param pdfView the location of the template document view
     */
    public void setPdfView(String pdfView) {
        this.pdfView = pdfView;
    }

    /**
     * Gets the template's chat area location
     * @return the template's chat area location
     */
    public String getChatView() {
        return chatView;
    }

    /**
     * Sets the location of the chat area for the template
     * @param chatView the location of the template's chat area
     */
    public void setChatView(String chatView) {
        this.chatView = chatView;
    }

    /**
     * Gets the template's question-and-answer area location
     * @return the template's Q & A area location
     */
    public String getQaView() {
        return qaView;
    }

    /**
     * Sets the template's Q & A area location
     * @param qaView the location of the Q & A area of the template
     */
    public void setQaView(String qaView) {
        this.qaView = qaView;
    }
}
