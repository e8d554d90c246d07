/*
 * Builds Product objects from rows returned by the AppgradeDatabase singleton, in two shapes.
 * retrieveAllData maps each listing row into a light product carrying only id, photo, name,
 * premium flag, bookmark flags and at most one category. retrieveData builds one detailed product
 * from its first row, then adds the company from joined columns, categories and hyperlinks through
 * inherited lookups, and place data through retrievePlaceData. retrievePlaceData must run last
 * because it queries by the company id and event slug set before it. Each method closes the
 * cursors it opens.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.database.AppgradeDatabase;

/**
 * ENTITY goes to the superclass and is also the entity key for the category and hyperlink lookups
 * in retrieveData.
 */
public class Product extends Entity {
	public static final String ENTITY = "product";
	public static final String TYPE_SHOWCASE = "showcase";
	private String brand;
	private int sort;
	private Company company;
	private String cod;
	/**
	 * Holds every place found for the product's company, while placeName holds the single display
	 * name picked by the fallback chain in retrievePlaceData.
	 */
	private ArrayList<Place> place;
	private boolean premium;

	private String placeName;

	public Product() {
		super(ENTITY);
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public String getCod() {
		return cod;
	}

	public void setCod(String cod) {
		this.cod = cod;
	}

	public ArrayList<Place> getPlace() {
		return place;
	}

	public void setPlace(ArrayList<Place> place) {
		this.place = place;
	}

	public boolean isPremium() {
		return premium;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	/**
	 * When isFiltered is false, every filter argument except company and event_slug is ignored and
	 * the query runs with empty search, category and sort, promotionFilter false and testFilter
	 * true. An empty cursor gives an empty list.
	 */
	public static ArrayList<Product> retrieveAllData(long company,
			boolean isFiltered, String event_slug, String searchText, boolean promotionFilter, boolean testFilter, String category, String sortBy) {
		ArrayList<Product> products = new ArrayList<Product>();
		Cursor c;

		if (isFiltered) {
			c = AppgradeDatabase.getInstance().retrieveAllProducts(company, event_slug, searchText, promotionFilter, 
					testFilter, category, sortBy);
		} else {
			c = AppgradeDatabase.getInstance().retrieveAllProducts(company,
					event_slug, "", false, true, "", "");
		}

		while (c.moveToNext()) {
			Product product = new Product();
			product.setId(c.getLong(c.getColumnIndex("_id")));
			product.setPhoto(c.getString(c.getColumnIndex("attachment.source")));
			product.setName(c.getString(c.getColumnIndex("name")));
			product.setPremium(c.getInt(c.getColumnIndex("premium")) == 1);
			product.setCategory(new ArrayList<Category>());
			
			// A key is added only for a flag equal to 1, so favorite=1 and recommendation=0 gives
			// a map holding just an active "favorite" bookmark; an absent key means the flag is
			// off.
			HashMap<String, Bookmark> b = new HashMap<String, Bookmark>();
			if (c.getLong(c.getColumnIndex("favorite")) == 1) {
				Bookmark bookmark = new Bookmark();
				bookmark.setActive(1);
				b.put("favorite", bookmark);
			}
			if (c.getLong(c.getColumnIndex("recommendation")) == 1) {
				Bookmark bookmark = new Bookmark();
				bookmark.setActive(1);
				b.put("recommendation", bookmark);
			}
			product.setBookmarks(b);
			
			// A category is added only when its color is non-empty, so a row with a category name
			// but no color leaves the list empty but non-null.
			String categoryColor = c.getString(c.getColumnIndex("category_color"));
			if (!TextUtils.isEmpty(categoryColor)) {
				Category category2 = new Category();
				category2.setName(c.getString(c.getColumnIndex("category_name")));
				category2.setColor(categoryColor);
				product.getCategory().add(category2);
			}
			
			products.add(product);
		}
		c.close();
		
		return products;
	}

	public static Product retrieveData(long id, String eventSlug) {
		Cursor c = AppgradeDatabase.getInstance()
				.retrieveProductById(id, eventSlug);
		c.moveToFirst();

		Product product = new Product();
		product.setId(id);
		product.setExtId(c.getString(c.getColumnIndex("ext_id")));
		product.setType(c.getString(c.getColumnIndex("type")));
		product.setExtId(c.getString(c.getColumnIndex("ext_id")));
		product.setName(c.getString(c.getColumnIndex("name")));
		product.setInfo(c.getString(c.getColumnIndex("info")));
		product.setEventSlug(c.getString(c.getColumnIndex("event_slug")));
		// The bookmark lookup is passed the product itself, so it comes after the id is set.
		product.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(product, eventSlug));

		// The company is built only from the joined columns of this row; no separate company query
		// runs here.
		Company company = new Company();
		company.setId(c.getLong(c.getColumnIndex("company__id")));
		company.setName(c.getString(c.getColumnIndex("company_name")));
		company.setPhoto(c.getString(c.getColumnIndex("company_photo")));
		product.setCompany(company);

		product.setCategory(retrieveAllCategoriesByEntity(ENTITY,
				product.getId(), eventSlug));
		product.setHyperlinks(retrieveHyperlinksByEntityId(ENTITY,
				product.getId(), eventSlug));
		// Runs after the company and event slug are set, since the place queries use both; it
		// reads the place-name columns from this same row.
		product = retrievePlaceData(c, product);
		
		c.close();
		return product;
	}

	public static Cursor retrieveProductImages(long productId, String eventSlug) {
		return AppgradeDatabase.getInstance().retrieveAttachmentsByProductId(productId, "image", eventSlug);
	}
	
	/**
	 * Picks the place name in order product_place_name, then place_name, then company_place_name
	 * from a separate company query. If the company row is missing, the name keeps the last empty
	 * value. It then loads every place linked to the company.
	 */
	private static Product retrievePlaceData(Cursor c, Product product) {
		AppgradeDatabase db = AppgradeDatabase.getInstance();		
		ArrayList<Place> places = new ArrayList<Place>();
		
		// fall back to the general place name, then to the company's place, when the product has none
		product.setPlaceName(c.getString(c.getColumnIndex("product_place_name")));
		if (TextUtils.isEmpty(product.getPlaceName())) {
			product.setPlaceName(c.getString(c.getColumnIndex("place_name")));
		}
		if (TextUtils.isEmpty(product.getPlaceName())) {
			// Reassigning the parameter c does not touch the caller's cursor: this new cursor is
			// closed here and retrieveData closes its own.
			c = db.retrieveCompanyById(product.getCompany().getId(), product.getEventSlug());
			if (c.moveToFirst()) {
				product.setPlaceName(c.getString(c.getColumnIndex("company_place_name")));
			}
			c.close();
		}

		c = db.retrievePlaceByCompanyId(product.getCompany().getId(), product.getEventSlug());
		// do-while after moveToFirst so the first row is not skipped; with no rows, places stays
		// an empty list.
		if (c.moveToFirst()) {
			do {
				Place place = new Place();
				place.setId(c.getLong(c.getColumnIndex("_id")));
				place.setName(c.getString(c.getColumnIndex("name")));
				places.add(place);
			} while (c.moveToNext());
		}
		c.close();
		product.setPlace(places);
		
		return product;
	}
}
