package com.zenvaria.app.readingpen.booyue.bean.babygrow;

/**
 * Body of the star baby answer.
 */
public class StarBabyContent {
	private StarBaby star;

	public StarBaby getStar() {
		return star;
	}
}
