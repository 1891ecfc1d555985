-- happcities.db: the cities, states and areas that the location screens read (DatabaseCustomHandler).
-- Column order matters: the handler reads "select *" rows by position.
-- Cities holds every city known, FADCities the ones served. Kolkata is known but not served.
-- Keep the areas in step with "geo" in stubs/backend/data.json (the geocoding stand-in).
CREATE TABLE States (stateID INTEGER PRIMARY KEY, stateName TEXT);
CREATE TABLE Cities (cityID INTEGER PRIMARY KEY, stateID INTEGER, cityName TEXT, isTopCity TEXT);
CREATE TABLE FADCities (cityID INTEGER PRIMARY KEY, stateID INTEGER, cityName TEXT, isTopCity TEXT);
CREATE TABLE Areas (areaName TEXT, lat TEXT, long TEXT, pincode INTEGER, cityID INTEGER);

INSERT INTO States VALUES (1, 'Telangana'), (2, 'Karnataka'), (3, 'Tamil Nadu'), (4, 'Maharashtra'),
  (5, 'Delhi'), (6, 'Haryana'), (7, 'Uttar Pradesh'), (8, 'West Bengal');

INSERT INTO Cities VALUES (1, 1, 'Hyderabad', 'true'), (2, 1, 'Secunderabad', 'false'), (3, 2, 'Bengaluru', 'true'),
  (4, 3, 'Chennai', 'true'), (5, 4, 'Mumbai', 'true'), (6, 5, 'New Delhi', 'true'), (7, 6, 'Gurugram', 'false'),
  (8, 7, 'Noida', 'false'), (9, 8, 'Kolkata', 'true');

INSERT INTO FADCities SELECT * FROM Cities WHERE cityName <> 'Kolkata';

INSERT INTO Areas VALUES
  ('Banjara Hills', '17.4156', '78.4347', 500034, 1),
  ('Madhapur', '17.4483', '78.3915', 500081, 1),
  ('Kukatpally', '17.4849', '78.4138', 500072, 1),
  ('Marredpally', '17.4440', '78.5100', 500026, 2),
  ('Trimulgherry', '17.4710', '78.5140', 500015, 2),
  ('Koramangala', '12.9352', '77.6245', 560034, 3),
  ('Indiranagar', '12.9719', '77.6412', 560038, 3),
  ('Whitefield', '12.9698', '77.7500', 560066, 3),
  ('Adyar', '13.0012', '80.2565', 600020, 4),
  ('T Nagar', '13.0418', '80.2341', 600017, 4),
  ('Velachery', '12.9815', '80.2180', 600042, 4),
  ('Andheri', '19.1136', '72.8697', 400053, 5),
  ('Bandra', '19.0596', '72.8295', 400050, 5),
  ('Powai', '19.1176', '72.9060', 400076, 5),
  ('Connaught Place', '28.6315', '77.2167', 110001, 6),
  ('Saket', '28.5245', '77.2066', 110017, 6),
  ('Karol Bagh', '28.6519', '77.1909', 110005, 6),
  ('DLF Phase 1', '28.4710', '77.0990', 122002, 7),
  ('Sohna Road', '28.4089', '77.0420', 122018, 7),
  ('Sector 18', '28.5708', '77.3260', 201301, 8),
  ('Sector 62', '28.6270', '77.3649', 201309, 8),
  ('Salt Lake', '22.5800', '88.4170', 700091, 9),
  ('Park Street', '22.5530', '88.3520', 700016, 9);
