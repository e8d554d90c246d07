/*
 * Company entity that carries contact details, a premium flag, places and maps of related
 * ongoings, products and persons. retrieveAllData builds lightweight list rows: it turns flag
 * columns into placeholder bookmarks and takes at most one category per row. retrieveData loads
 * one company in full. It reads the main row and then pulls categories, bookmarks, places,
 * hyperlinks and related entities through separate queries, keeping the main cursor open until the
 * last column it needs has been read.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

public class Company extends Entity
{

	public static final String ENTITY = "company";
	public static final String TYPE_EXHIBITOR = "exhibitor";
	private String address;
	private String phone;
	private String email;
	private String site;
	private boolean premium;
	private HashMap<String, List<Entity>> onGoings;
	private HashMap<String, List<Entity>> products;
	private HashMap<String, List<Entity>> persons;
    private String placeName;
	private List<Long> product;
	private ArrayList<Place> place;
	private long productCount;
	
	public Company() 
	{
		super(ENTITY);
	}

	public String getAddress() 
	{
		return address;
	}

	public void setAddress(String address) 
	{
		this.address = address;
	}

	public String getPhone() 
	{
		return phone;
	}

	public void setPhone(String phone) 
	{
		this.phone = phone;
	}

	public String getEmail() 
	{
		return email;
	}

	public void setEmail(String email) 
	{
		this.email = email;
	}

	public String getSite()
	{
		return site;
	}

	public void setSite(String site)
	{
		if(!TextUtils.isEmpty(site))
		{
			if(!site.startsWith("http://") && !site.startsWith("https://"))
				site = "http://" + site;
		}
		
		this.site = site;
	}

	public boolean isPremium()
	{
		return premium;
	}

	public void setPremium(boolean premium)
	{
		this.premium = premium;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public List<Long> getProduct()
	{
		return product;
	}

	public void setProduct(List<Long> product)
	{
		this.product = product;
	}

	public ArrayList<Place> getPlace()
	{
		return place;
	}

	public void setPlace(ArrayList<Place> place)
	{
		this.place = place;
	}

	/**
	 * When useSearch is false, the search, premium, recommended and ordering arguments are
	 * ignored. Fixed values are passed instead: empty text, premium false, recommended true and
	 * empty ordering.
	 */
	public static ArrayList<Company> retrieveAllData(long categoryId, boolean useSearch, String eventSlug, String searchText, boolean isPremium, boolean isRecommended, String orderBy, String orderOrientation)
	{
		ArrayList<Company> companies = new ArrayList<Company>();
		Cursor cursor;
		
		if(useSearch)
		{

			cursor = AppgradeDatabase.getInstance().retrieveAllCompaniesByType(categoryId, eventSlug , searchText, isPremium, isRecommended, orderBy, orderOrientation);
		}
		else
			cursor = AppgradeDatabase.getInstance().retrieveAllCompaniesByType(categoryId, eventSlug,"", false, true, "", "" );
		
		while(cursor.moveToNext())
		{
			Company company = new Company();
			company.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			company.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
			company.setName(cursor.getString(cursor.getColumnIndex("name")));
			company.setProductCount(cursor.getLong(cursor.getColumnIndex("product_count")));
			company.setPremium(cursor.getInt(cursor.getColumnIndex("premium")) == 1);
			company.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
			// Fresh containers are needed so that the flag and category steps below have something
			// to add to.
			company.setCategory(new ArrayList<Category>());
			company.setBookmarks(new HashMap<String, Bookmark>());

			// List rows carry flag columns rather than full bookmarks. A value of exactly 1
			// becomes an active placeholder Bookmark under that type, and the placeholder has no
			// id or other fields.
			long favorite = cursor.getLong(cursor.getColumnIndex("favorite"));
			if(favorite == 1)
			{
				Bookmark bookmark = new Bookmark();
				bookmark.setActive(1);
				company.getBookmarks().put(Bookmark.TYPE_FAVORITE, bookmark);
			}
			long recommendation = cursor.getLong(cursor.getColumnIndex("recommendation"));
			if(recommendation == 1)
			{
				Bookmark bookmark = new Bookmark();
				bookmark.setActive(1);
				company.getBookmarks().put(Bookmark.TYPE_RECOMMENDATION, bookmark);
			}
			long visited = cursor.getLong(cursor.getColumnIndex("visited"));
			if(visited == 1)
			{
				Bookmark bookmark = new Bookmark();
				bookmark.setActive(1);
				company.getBookmarks().put(Bookmark.TYPE_VISITED, bookmark);

			}
			// Any positive note_relation_link adds an active placeholder under the literal key
			// "note".
			long noteRelationLink = cursor.getLong(cursor.getColumnIndex("note_relation_link"));
			if(noteRelationLink > 0)
			{
				Bookmark bookmark = new Bookmark();
				bookmark.setActive(1);
				company.getBookmarks().put("note", bookmark);

			}
			String categoryColor = cursor.getString(cursor.getColumnIndex("category_color"));
			// A category is added only when its colour is non-empty, so each row contributes at
			// most one category, and its name is read from category_name.
			if(!TextUtils.isEmpty(categoryColor))
			{
				Category category = new Category();
				category.setName(cursor.getString(cursor.getColumnIndex("category_name")));
				category.setColor(categoryColor);
				
				company.getCategory().add(category);
			}
			
			companies.add(company);
		}
		
		cursor.close();
		return companies;
	}

	/**
	 * The company row for companyId and eventSlug must exist, because its columns are read
	 * straight after moveToFirst. Bookmarks are loaded through retrieveSingleBookmarksByEntityId,
	 * so from_person and sync stay unset on them.
	 */
	public static Company retrieveData(long companyId, String eventSlug)
	{
		AppgradeDatabase database = AppgradeDatabase.getInstance();
		Cursor cursor = database.retrieveCompanyById(companyId, eventSlug);
		cursor.moveToFirst();
		
		Company company = new Company();
		company.setId(companyId);
		company.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
		company.setType(cursor.getString(cursor.getColumnIndex("type")));
		company.setInfo(cursor.getString(cursor.getColumnIndex("info")));
		company.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
		company.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		company.setSite(cursor.getString(cursor.getColumnIndex("site")));
		company.setName(cursor.getString(cursor.getColumnIndex("name")));
		company.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
		company.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        company.setPremium(cursor.getInt(cursor.getColumnIndex("premium")) == 1);
		company.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
		company.setCategory(retrieveAllCategoriesByEntity(ENTITY, company.getId(), eventSlug));
		company.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(company, eventSlug));
		
		// Places are looked up by companyId alone, and each one is stamped with the caller's
		// eventSlug.
		Cursor placeCursor = database.retrievePlaceByCompanyId(companyId);
		ArrayList<Place> companyPlaces = new ArrayList<Place>();
		if(placeCursor.moveToFirst())
		{
			// A do-while loop after moveToFirst reads the first row and every row after it; an
			// empty cursor leaves the list empty.
			do
			{
				Place place = new Place();
				place.setId(placeCursor.getLong(placeCursor.getColumnIndex("_id")));
				place.setName(placeCursor.getString(placeCursor.getColumnIndex("name")));
				place.setEventSlug(eventSlug);
				companyPlaces.add(place);
			} while(placeCursor.moveToNext());
			
		}
		placeCursor.close();
		// company_place_name is read from the main cursor, which must stay open until here; it is
		// closed only after all related data has loaded.
		company.setPlaceName(cursor.getString(cursor.getColumnIndex("company_place_name")));
		company.setPlace(companyPlaces);
		company.setHyperlinks(Entity.retrieveHyperlinksByEntityId(ENTITY, company.getId(), eventSlug));
		company.setOnGoings(retrieveAllOnGoings(companyId, eventSlug));
		company.setProducts(retrieveAllProducts(companyId, eventSlug));
		company.setPersons(retrieveAllPersons(companyId, eventSlug));
		
		cursor.close();
		return company;
	}
	
	/**
	 * The cursor is handed to Entity's mapping helper and is not closed in this method.
	 */
	private static HashMap<String, List<Entity>> retrieveAllOnGoings(long companyId, String eventSlug) 
	{
		Cursor cursor = AppgradeDatabase.getInstance().retrieveOnGoingsByCompanyId(companyId, eventSlug);
		return getOnGoingHashMap(cursor);
	}
	
	private static HashMap<String, List<Entity>> retrieveAllProducts(long companyId, String eventSlug) 
	{
		Cursor cursor = AppgradeDatabase.getInstance().retrieveProductsByCompanyId(companyId, eventSlug);
		return getProductsHashMap(cursor);
	}
	
	/**
	 * Persons are grouped through the generic helper with the entity name "person".
	 */
	private static HashMap<String, List<Entity>> retrieveAllPersons(long companyId, String eventSlug) 
	{
		Cursor cursor = AppgradeDatabase.getInstance().retrievePersonsByCompanyId(companyId, eventSlug);
		return getEntityHashMap("person", cursor);
	}

	public HashMap<String, List<Entity>> getOnGoings() 
	{
		return onGoings;
	}
	
	public void setOnGoings(HashMap<String, List<Entity>> onGoings) 
	{
		this.onGoings = onGoings;
	}

	public HashMap<String, List<Entity>> getProducts()
	{
		return products;
	}

	public void setProducts(HashMap<String, List<Entity>> products)
	{
		this.products = products;
	}

	public HashMap<String, List<Entity>> getPersons()
	{
		return persons;
	}

	public void setPersons(HashMap<String, List<Entity>> persons)
	{
		this.persons = persons;
	}

	public long getProductCount() 
	{
		return productCount;
	}

	public void setProductCount(long productCount) 
	{
		this.productCount = productCount;
	}
	
}
