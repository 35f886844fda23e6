package com.aldadex.general.clickCounter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Database {
	
	private PreparedStatement stmt;
	private Connection con = null;
	
	/**
	 * Open connection.
	 * @return boolean
	 */
	public boolean openConnection(String userName, String password, String database) {
		try{
			//Loading the mysql-library
			Class.forName("com.mysql.jdbc.Driver");

			//Establishing connection to MySQL database
			String host = ("203.0.113.10");
			String url = ("jdbc:")+("mysql:")+("//")+host+("/")+database;
	        con = DriverManager.getConnection(url, userName, password);
	        
	        return true;
		}catch(SQLException ee){
			ee.printStackTrace();
			return false;
		}catch(ClassNotFoundException ee){
			ee.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Closes the MySQL connection.
	 */
	public void closeConnection() {
		try{
			closeStatement();
			//Closing connection
			if(con!=null){
		        con.close();
			}
		}catch(SQLException ae){
			//Swallow
		}
		con = null;
	}

	/**
	 * Checks connection.
	 * @return boolean
	 */
	public boolean isConnected() {
		if(con != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Getter connection.
	 * @return Connection
	 */
	public Connection getConnection() {
		return con;
	}
	
	/**
	 * Closes the current statement and its result set.
	 */
	private void closeStatement() {
		try{
			if(stmt!=null){
				stmt.close();
			}
		}catch(SQLException ae){
			//Swallow
		}
		stmt = null;
	}
	
	/**
	 * Checks if user exists.
	 * @param user	user to check
	 * @return boolean
	 */
	public boolean checkIfUserExists(String user) {
		//Create query
		String query = ""
				+ "select id from Users"
						+ " where id = ?"; 
		String res = "";
		
		//Try to find user
		try {
			closeStatement();
			stmt = con.prepareStatement(query);
			stmt.setString(1, user);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				res = rs.getString("id");
			}
			
			//If nothing was found
	        if (res.equals(""))
	        {
				return false;
			}
	        else
	        {
				return true;
			}		
		} catch(SQLException ae){
			ae.printStackTrace();
			throw new RuntimeException(ae);
		}
	}
	
	/**
	 * Adds user to database
	 * @param user	user to be added
	 */
	public void addUser(String user) {
		//Creates query
		String queryInsertUser = ""
				+ "insert into Users"
					+ "(id) values"
						+ "(?)";
		
		//Adds user
		try {
			closeStatement();
			stmt = con.prepareStatement(queryInsertUser);
			stmt.setString(1, user);
			stmt.executeUpdate();
		} catch(SQLException ae){
			ae.printStackTrace();
		}
	}
	
	/**
	 * Check if click exists
	 * @param user	user to be checked for click
	 * @param clickType	type of click to be checked for
	 * @return boolean
	 */
	public boolean checkIfClickExists(String user, String clickType) {
		//Creates query
		String query = ""
					+ "select * from Clicks"
						+ " where id = ?"
								+ " and clickType = ?";
		String res = "";
		
		//Tries to execute query
		try {
			closeStatement();
			stmt = con.prepareStatement(query);
			stmt.setString(1, user);
			stmt.setString(2, clickType);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				res = rs.getString("id");
			}

			//Returns based on answer from database
			if (res.equals(""))
			{
				return false;
			}
			else
			{
				return true;
			}		
		} catch(Exception ae){
			ae.printStackTrace();
			throw new RuntimeException(ae);
		}
	}
	
	/**
	 * Adds click.
	 * @param user	user to be added a click
	 * @param clickType	type of click
	 */
	public void addClick(String user, String clickType) {
		//Creates query
		String queryInsertClick = ""
						+ "insert into Clicks values"
						+ "(?, ?, 0)";
		
		//Tries to add click
		try {
			closeStatement();
			stmt = con.prepareStatement(queryInsertClick);
			stmt.setString(1, user);
			stmt.setString(2, clickType);
			stmt.executeUpdate();
		} catch(SQLException ae){
			ae.printStackTrace();
		}
	}
	
	/**
	 * Updates specific click
	 * @param user	user to have it's click updated
	 * @param clickType	type of click that is clicked
	 * @param cost	amount added to the click count
	 */
	public void updateClick(String user, String clickType, int cost) {
		//Creates query
		String queryUpdateClick = ""
				+ "update Clicks"
				+ " set nbr = nbr + " + cost
				+ " where clickType = ?"
						+ " and id = ?";
		
		//Tries to register click
		try {
			closeStatement();
			stmt = con.prepareStatement(queryUpdateClick);
			stmt.setString(1, clickType);
			stmt.setString(2, user);
			stmt.executeUpdate();
		} catch(SQLException ae){
			ae.printStackTrace();
		}

	}
}
