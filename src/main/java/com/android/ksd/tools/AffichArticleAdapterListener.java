/*
 * Callbacks for a tapped displayed article, and for builder string lists with their position, plus
 * a type for the list builder.
 */
package com.android.ksd.tools;

import java.util.List;

public interface AffichArticleAdapterListener {
    public void onClickAffichArticle(List item, int position);
    public void onClickFormulBuilder(List<String> arrayList, int position);
	public void onClickListBuilder(List<String> arrayList, int position, String type);
}
