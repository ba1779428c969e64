// JSON stringify helpers run at engine start. No Java caller uses a function from here.
