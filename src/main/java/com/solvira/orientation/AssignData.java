/*
 * Holds the data for one assignment: an instruction text, a sound raw-file id, an image resource
 * id and two int tags called tagToy and tagArea. It has no logic of its own. Each field can be
 * read and replaced through its getter and setter, so an instance can be reused for another
 * assignment after it is built.
 */
package com.solvira.orientation;

public class AssignData {

	private String instruction;
	private int soundRawFile;
    private int imageResource;
	private int tagToy;
	private int tagArea;

	/**
	 * Arguments are stored as given, with no checks, so a null instruction or a zero resource id
	 * is kept unchanged.
	 */
	public AssignData(String instruction, int soundRawFile, int imageResource,  int tagToy,  int tagArea) {
		this.instruction = instruction;
		this.soundRawFile = soundRawFile;
		this.imageResource = imageResource;
		this.tagToy = tagToy;
		this.tagArea = tagArea;
	}

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public int getSoundRawFile() {
        return soundRawFile;
    }

    public void setSoundRawFile(int soundRawFile) {
        this.soundRawFile = soundRawFile;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public int getTagToy() {
        return tagToy;
    }

    public void setTagToy(int tagToy) {
        this.tagToy = tagToy;
    }

    public int getTagArea() {
        return tagArea;
    }

    public void setTagArea(int tagArea) {
        this.tagArea = tagArea;
    }
}
