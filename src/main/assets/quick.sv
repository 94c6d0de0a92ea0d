placeholder quick save
