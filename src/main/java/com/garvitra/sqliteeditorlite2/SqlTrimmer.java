package com.garvitra.sqliteeditorlite2;

/**
 * Works on G.tableSql, G.columnNames and G.selections. A selected column is removed. The static
 * indices carry state between the helper calls.
 */
class SqlTrimmer {

	private static int 
		firstIndex, lastIndex;
	
	/**
	 * Example: with "CREATE TABLE t(a INTEGER, b TEXT, c TEXT)" and only b selected, this returns
	 * "CREATE TABLE t(a INTEGER, c TEXT)".
	 */
	static String trimSelectedColumnsFromTableSql() {
		
		String createAndTypes = getAndTrimInitialLine();
		
		String tempCreateAndTypes;
		
		boolean foreignKey;
		
		String field;
		
		// Must follow getAndTrimInitialLine, which sets lastIndex. The loop ends once lastIndex
		// lands on the final ')'. Each field starts with its separating comma.
		while(lastIndex != G.tableSql.lastIndexOf(")")) {
			
			firstIndex = lastIndex;
			
			lastIndex = G.tableSql.indexOf(")", firstIndex) + 1;
			
			foreignKey = false;
			
			field = G.tableSql.substring(firstIndex, lastIndex);
			
			// A foreign key has two parenthesised lists, so the field is extended to the second
			// ')'.
			if(field.contains("FOREIGN KEY")) {
				
				foreignKey = true;
				
				firstIndex = lastIndex;
				
				lastIndex = G.tableSql.indexOf(")", lastIndex) + 1;
				
				field = field + G.tableSql.substring(firstIndex, lastIndex);
				
			}
			
			tempCreateAndTypes = (foreignKey) ? trimForeignKeyConstraint(field) : trimRegularConstraint(field);
			
			createAndTypes = createAndTypes + tempCreateAndTypes;

		}

		return createAndTypes + ")";

	}
	
	
	/** get initial tokens */ 
	private static String getAndTrimInitialLine() {
		
		firstIndex = 0;
		
		// Keeps everything up to and including the first '('.
		lastIndex = G.tableSql.indexOf("(", firstIndex) + 1;
		
		String head = G.tableSql.substring(firstIndex, lastIndex);
		
		firstIndex = lastIndex;
		
		int currentIndex;
		
		// Moves one comma per column, falling back to ')' for the last column, so the text between
		// spans exactly the column definitions.
		for(int i = 0; i < G.columnNames.size(); i++) {
			
			currentIndex = G.tableSql.indexOf(",", lastIndex + 1);
			
			if(currentIndex == -1) currentIndex = G.tableSql.indexOf(")", lastIndex + 1);
						
			lastIndex = currentIndex;
			
		}
		
		String[] columns = G.tableSql.substring(firstIndex, lastIndex).split("\\s+,\\s+|,\\s+|,");
		
		for(int i = 0; i < columns.length; i++) {
			
			// selections is indexed like columnNames, and true means the column is dropped.
			if(!G.selections.get(i)) {
				head += columns[i];
				
				head += ", ";
			}
		}
		
		head = head.replaceFirst(",\\s+$", ""); /** remove any comma and following spaces at the end of the string */
		
		return head;
	}
	
	private static String trimForeignKeyConstraint(String constraint) {

		String head;
		
		int firstIndex, lastIndex;
		
		/** includes '(' */ 
		firstIndex = 0; lastIndex = constraint.indexOf("(") + 1; head = constraint.substring(firstIndex, lastIndex);
		
		/** get field names */ 
		firstIndex = lastIndex; lastIndex = constraint.indexOf(")", firstIndex); String[] fieldsInTheConstraint = constraint.substring(firstIndex, lastIndex).split("\\s+,\\s+|,\\s+|,");
		
		/** creates a array of booleans and automatically set to false */ 
		boolean[] isFieldCut = new boolean[fieldsInTheConstraint.length];
		
		/** loop through field names cutting items found on selection */ 
		int selectionCount = 0; 

		loop: for(int i = 0; i < fieldsInTheConstraint.length; i++) {
			for(int j = 0; j < G.selections.size(); j++) {
				
				// Matches the exact name, as trimRegularConstraint does.
				if(G.selections.get(j) && fieldsInTheConstraint[i].trim().equals(G.columnNames.get(j))) {

					/** this constraint is cut, and the referenced field at its position with it */ 
					isFieldCut[i] = true;
					continue loop;
				}
			}
			
			head += fieldsInTheConstraint[i]; head += ", ";
			
			selectionCount++;
		}
		
		// If every local field was dropped, the whole constraint is dropped, along with its
		// leading comma.
		if(selectionCount != 0) {
		
			String tail;
			
			/** re-start index */ 
			firstIndex = lastIndex; 
			
			/** go forward past the next '(' */ 
			lastIndex = constraint.indexOf("(", firstIndex) + 1; 
			
			/** cut from index */
			tail = constraint.substring(firstIndex, lastIndex); 
			
			/** re-start index */ 
			firstIndex = lastIndex; 

			/** go forward at the next ')' */ 
			lastIndex = constraint.indexOf(")", firstIndex);
			
			/** head now ends with the opening parenthesis of the referenced fields */
			head += tail;
			
			/** get tail fields */
			String[] tailFieldNames = constraint.substring(firstIndex, lastIndex).split("\\s+,\\s+|,\\s+|,");
			
			/** loop throught field names */
			loop: for(int i = 0; i <  tailFieldNames.length; i++) {
				for(int j = 0; j < G.selections.size(); j++) {
					
					if(isFieldCut[i]) {
						
						/** this constraint is cut */ 
						continue loop;
					}
				}
				
				head += tailFieldNames[i]; head += ", ";
			}
			
			/** close the parenthesis */ 
			head += ")";
			
			/** remove any comma and following spaces at the end of the string */
			head = head.replaceAll(",\\s+\\)", ")");
			
			return head;
			
		} else return "";
		
	}
	
	private static String trimRegularConstraint(String constraint) {
		
		String head;
		
		int firstIndex, lastIndex;
		
		/** includes '(' */
		firstIndex = 0; lastIndex = constraint.indexOf("(") + 1; head = constraint.substring(firstIndex, lastIndex);
		
		/** get field names, without the opening '(' and the last character */
		String[] fieldNames = constraint.substring(lastIndex, constraint.length() - 1).split("\\s+,\\s+|,\\s+|,");
		
		int selectionCount = 0; 
		
		loop: for(int i = 0; i < fieldNames.length; i++) {
			for(int j = 0; j < G.selections.size(); j++) {
								
				if(G.selections.get(j) && fieldNames[i].equals(G.columnNames.get(j))) {
					
					/** this constraint is cut */ 
					continue loop;
				}
			}
			
			head += fieldNames[i]; head += ", ";
			
			selectionCount++;
		}
		
		// An empty result drops the constraint and its leading comma.
		if(selectionCount == 0) return "";
		else {

			/** close the parenthesis */
			head += ")";
			
			/** remove any comma and following spaces at the end of the string */
			head = head.replaceAll(",\\s+\\)", ")");
			
			return head;
			
		}
		
		}
	
}
