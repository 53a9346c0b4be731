-- Placeholder entry script. UnzipHelper copies it to the writable folder on every start;
-- the game's real Lua scripts and resources are not part of this repository.
print("Entries.lua: placeholder game content")
